package tw.com.rensavan.ltn.controller;

import android.app.Activity;

import com.raltaza.tools.SlotMachines;

import tw.com.rensavan.ltn.util.TLog;

/**
 * Used by the slot campaign's hub when it opens.
 */
public class CheckController {
    private Activity activity;

    private CheckController(Activity activity) {
        this.activity = activity;
    }

    public static CheckController getInstance(Activity activity) {
        return new CheckController(activity);
    }

    /**
     * Makes sure the campaign's config (rules page, dialog texts) is at hand; it is fetched from
     * the draw server when this run has not got it yet.
     */
    public void checkActivity() {
        SlotMachines.getInstance(activity).getConfig(new SlotMachines.Callback() {
            @Override
            public void doThing(String state) {
                TLog.i("CheckController", "checkActivity: " + state);
            }
        });
    }
}
