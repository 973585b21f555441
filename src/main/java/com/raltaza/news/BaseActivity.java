package com.raltaza.news;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.raltaza.tools.BaseActivityInterface;
import com.raltaza.tools.SlotMachines;

import tools.SP;

import tw.com.rensavan.ltn.util.Config;

/**
 * The common base of the phone screens. It gives the screens themselves as Context and Activity,
 * and the slot-machine game's hooks: the device token, the points state on a tab change, and the
 * reward check after an article has been read.
 */
public class BaseActivity extends AppCompatActivity implements BaseActivityInterface {

    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The slot game sends this device's GUID as its device_token, read back as the
     * "NOW_DEVICE_TOKEN" token.
     */
    public void setMachinesDeviceToken() {
        Config.setTokens("NOW_DEVICE_TOKEN", NewsApp.setting().getGUID());
    }

    /**
     * Asks the slot game for its state and hands it to callback.doThing.
     */
    public void showMachinesPoint(SlotMachines.Callback callback) {
        SlotMachines.getInstance(this).getConfig(callback);
    }

    /**
     * The reader has seen one article. For a user who joined the game this asks the server for
     * points, and a win arrives as the coin broadcast.
     */
    public void seeOne(String mainKey, String type, String isPush) {
        new SP(this).this_time_is_can_play_game(mainKey, type, isPush);
    }
}
