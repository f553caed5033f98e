/*
 * Starts AgreementActivity from the given context and passes the URL under the "load_url" extra
 * for that screen to load.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.sd.quantum.ble.activity.AgreementActivity;

public class AgreementNavigator
{
	public static void openAgreement(Context context, String url)
	{
		Intent _Intent = new Intent(context, AgreementActivity.class);
		_Intent.putExtra("load_url", url);
		context.startActivity(_Intent);
	}
}
