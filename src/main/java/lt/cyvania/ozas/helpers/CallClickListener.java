package lt.cyvania.ozas.helpers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer with the given phone number filled in. The user still has to place the call.
 */
public class CallClickListener implements View.OnClickListener {

    private final String mPhone;

    public CallClickListener(String phone) {
        mPhone = phone;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mPhone, null));
        // startActivity throws ActivityNotFoundException if there is no dialer.
        view.getContext().startActivity(intent);
    }

}
