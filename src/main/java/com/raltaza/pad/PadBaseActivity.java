package com.raltaza.pad;

import android.content.Intent;

import com.raltaza.add_Member_v7.Activity_ask_continue_game_v7;
import com.raltaza.add_Member_v7.Activity_ask_play_game_v7;
import com.raltaza.add_Member_v7.MainActivity_v7;
import com.raltaza.news.BaseActivity;
import com.raltaza.tools.SlotMachines;

import tools.SP;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.UserDataManager;

/**
 * The base of the tablet screens. Besides the phone base (showMachinesPoint on a tab change, seeOne
 * for a read article), it brings the slot game in at three moments: a channel's start, the menu
 * command "slot" and an article read past one screen height.
 */
public class PadBaseActivity extends BaseActivity {

    /**
     * Once the game's config is in: the prompt to go on with the game, or else the invitation to
     * join it (slot version V9, user not joined yet), as the phone channel page asks them.
     */
    public void showMachines(final SlotMachines.Callback callback) {
        SlotMachines.getInstance(this).getConfig(new SlotMachines.Callback() {
            @Override
            public void doThing(String state) {
                SP sp = new SP(PadBaseActivity.this);
                if (!sp.ask_continue_game()) {
                    startActivity(new Intent(PadBaseActivity.this, Activity_ask_continue_game_v7.class));
                } else if (sp.ask_join_game() && !UserDataManager.getIsJoinActivitiesV7(PadBaseActivity.this)
                        && Config.getconfig("slot_version").equals("V9")) {
                    startActivity(new Intent(PadBaseActivity.this, Activity_ask_play_game_v7.class));
                }
                callback.doThing(state);
            }
        });
    }

    /**
     * The game's hub, as the phone menu's "slotV8" opens it.
     */
    public void showMachinesHome() {
        startActivity(new Intent(this, MainActivity_v7.class));
    }

    /**
     * The article has been read: asks the game server for its reading reward, as the phone
     * article page does.
     */
    public void showMachinesThree(String mainKey) {
        seeOne(mainKey, "", (getIntent().getIntExtra("IsGCM", 0) == 1) ? "1" : "0");
    }
}
