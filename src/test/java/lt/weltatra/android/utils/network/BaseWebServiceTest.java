/*
 * Checks that a request whose connection fails with an IO error ends as SC_IOEXCEPTION, calling
 * the delayer once between each pair of attempts.
 */
package lt.weltatra.android.utils.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseWebServiceTest {

    @Test
    public void requestFailingWithAnIOErrorWaitsOnTheDelayerBeforeEachRetry() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 picks a free port; closing the socket leaves nothing listening there, so
        // connecting is refused.
        socket.close();
        final int[] delays = {0};
        BaseWebService service = new BaseWebService() {
        };
        BaseWebService.Request request = service.createRequest();
        request.setUrl(new URL("http://localhost:" + socket.getLocalPort() + "/get-data"));
        request.setAttempts(3);
        request.setDelayer(new BaseWebService.Delayer() {
            @Override
            public void delay() {
                delays[0]++;
            }

            @Override
            public BaseWebService.Delayer duplicate() {
                // Returning this keeps every delay on the one counter, whichever copy the service
                // uses.
                return this;
            }
        });
        assertEquals(BaseWebService.Status.SC_IOEXCEPTION, service.process(request).getStatus());
        // Three attempts leave two gaps between them: 3 − 1 = 2 delays.
        assertEquals(2, delays[0]);
    }
}
