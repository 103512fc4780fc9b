/*
 * Single callback that receives an input stream and output stream together.
 */
package rentalor.serialport;

import java.io.InputStream;
import java.io.OutputStream;

public interface SerialStreamListener {

    public void onStreamsReady(InputStream inputStream, OutputStream outputStream);
}
