package tw.com.rensavan.ltn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The game's notice screen. The int "type" picks the message: 2 after sign-up and joining, 3 when
 * the server answers that the phone number is already registered (1012), anything else when a
 * member has just joined. OK closes it with RESULT_OK.
 */
public class MainNoticeActivity extends Activity {

    public static void show(Activity activity) {
        show(activity, 1);
    }

    public static void show(Activity activity, int type) {
        Intent intent = new Intent(activity, MainNoticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slot_dialog_content);

        int type = getIntent().getIntExtra("type", 1);
        int msg;
        if (type == 2) {
            msg = R.string.notice_register_joined;
        } else if (type == 3) {
            msg = R.string.notice_phone_registered;
        } else {
            msg = R.string.notice_joined;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.notice_title);
        ((TextView) findViewById(R.id.tvMsg)).setText(msg);
        Button btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setText(R.string.txt_ok);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
