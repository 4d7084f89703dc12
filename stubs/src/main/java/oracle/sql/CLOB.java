/* Stand-in for Oracle's JDBC driver class oracle.sql.CLOB: only the members the Deployment Manager calls (plus the
   abstract members of java.sql.Clob, which it must have). The served ojdbc8 cannot be used for the five Oracle types
   of the stand-in (OracleTypes, OracleCallableStatement, ARRAY, ArrayDescriptor, CLOB): its ARRAY, ArrayDescriptor and
   CLOB need a live Oracle session. */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A character large object kept in memory. The ASCII streams map each byte to the char of the same value
 * (ISO-8859-1) and back, so any bytes written through {@link #getAsciiOutputStream()} are read back unchanged
 * through {@link #getAsciiStream()}, also after the statement and connection that produced it are closed.
 */
public class CLOB implements Clob {

    /** Lifetime of a temporary CLOB: the session. */
    public static final int DURATION_SESSION = 10;

    /** Open mode: read and write. */
    public static final int MODE_READWRITE = 1;

    private final StringBuilder content = new StringBuilder();

    private CLOB() {
    }

    /**
     * Creates an empty temporary CLOB.
     */
    public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        if (conn == null) {
            throw new SQLException("No connection for the temporary CLOB");
        }
        return new CLOB();
    }

    /**
     * Opens the CLOB; content is always accessible, so nothing more is needed.
     */
    public void open(int mode) throws SQLException {
    }

    /**
     * Closes the CLOB opened with {@link #open(int)}; the content stays readable.
     */
    public void close() throws SQLException {
    }

    /**
     * Returns a stream that writes bytes from the start of the CLOB, one char per byte.
     */
    public OutputStream getAsciiOutputStream() throws SQLException {
        return setAsciiStream(1);
    }

    public InputStream getAsciiStream() throws SQLException {
        synchronized (content) {
            return new ByteArrayInputStream(content.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    public long length() throws SQLException {
        synchronized (content) {
            return content.length();
        }
    }

    public String getSubString(long pos, int length) throws SQLException {
        synchronized (content) {
            int start = (int) pos - 1;
            if (start < 0 || start > content.length() || length < 0) {
                throw new SQLException("Invalid CLOB range " + pos + ", " + length);
            }
            return content.substring(start, Math.min(content.length(), start + length));
        }
    }

    public Reader getCharacterStream() throws SQLException {
        synchronized (content) {
            return new StringReader(content.toString());
        }
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int) length));
    }

    public long position(String searchstr, long start) throws SQLException {
        synchronized (content) {
            int index = content.indexOf(searchstr, (int) start - 1);
            return index < 0 ? -1 : index + 1;
        }
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str.length());
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        synchronized (content) {
            int start = (int) pos - 1;
            if (start < 0 || start > content.length()) {
                throw new SQLException("Invalid CLOB position " + pos);
            }
            String part = str.substring(offset, offset + len);
            int end = Math.min(content.length(), start + part.length());
            content.replace(start, end, part);
            return part.length();
        }
    }

    public OutputStream setAsciiStream(final long pos) throws SQLException {
        return new OutputStream() {
            private long next = pos;

            @Override
            public void write(int b) throws java.io.IOException {
                try {
                    setString(next, String.valueOf((char) (b & 0xff)));
                    next++;
                } catch (SQLException ex) {
                    throw new java.io.IOException(ex);
                }
            }
        };
    }

    public Writer setCharacterStream(final long pos) throws SQLException {
        return new CharArrayWriter() {
            @Override
            public void flush() {
                try {
                    setString(pos, toString());
                } catch (SQLException ex) {
                    throw new IllegalStateException(ex);
                }
            }

            @Override
            public void close() {
                flush();
            }
        };
    }

    public void truncate(long len) throws SQLException {
        synchronized (content) {
            content.setLength((int) Math.min(len, content.length()));
        }
    }

    /**
     * Frees a temporary CLOB: its content is dropped.
     */
    public void freeTemporary() throws SQLException {
        truncate(0);
    }

    public void free() throws SQLException {
    }
}
