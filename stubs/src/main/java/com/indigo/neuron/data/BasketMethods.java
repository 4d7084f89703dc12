/* Stand-in for the trading platform's com.indigo.neuron.data.BasketMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Basket blotters.
 */
public class BasketMethods
{
    public static final AbstractAccessMethod[] BASKET_COLUMNS = AbstractAccessMethod.columns("basket", "Name", "Status", "Value", "Executed");

    public static final AbstractAccessMethod[] INDEX_BASKET_COLUMNS = AbstractAccessMethod.columns("basket", "Name", "Index", "Value");
}
