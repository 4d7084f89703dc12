/* Stand-in for the trading platform's com.indigo.neuron.data.TicketMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Ticket blotters.
 */
public class TicketMethods
{
    public static final AbstractAccessMethod[] OUTBOUND_TICKET_BLOTTER_COLUMNS = AbstractAccessMethod.columns("ticket", "Symbol", "Side", "Quantity", "Destination");

    public static final AbstractAccessMethod[] INBOUND_TICKET_BLOTTER_COLUMNS = AbstractAccessMethod.columns("ticket", "Symbol", "Side", "Quantity", "Source");

    public static final AbstractAccessMethod IS_BUY_ORDER = AbstractAccessMethod.column("ticket", "Is Buy Order");

    public static final AbstractAccessMethod IS_PENDING_ACKNOWLEDGEMENT = AbstractAccessMethod.column("ticket", "Is Pending Acknowledgement");

    public static final AbstractAccessMethod IS_OPEN_ORDER = AbstractAccessMethod.column("ticket", "Is Open Order");

    public static final AbstractAccessMethod IS_COMPLETED = AbstractAccessMethod.column("ticket", "Is Completed");
}
