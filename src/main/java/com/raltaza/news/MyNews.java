package com.raltaza.news;

import android.os.Bundle;
import android.view.Menu;

public class MyNews extends ChannelBase{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mynews);
        // Init is called after setContentView, so the mynews layout is already in place.
        Init();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mynews, menu);
        return true;
    }
}
