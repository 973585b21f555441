package com.raltaza.news;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.raltaza.data.TutorialAdapter;
import com.raltaza.data.URLList;
import com.raltaza.tools.FlipViewIndicator;

/**
 * The teaching pictures, swiped through with dots below. "showtype" 1, the first run, shows
 * "pic_first"; the settings row (0) and the menus' help (4) show "pic_detail". Opening it marks
 * the tutorial as read, so the first run's tutorial does not come back.
 */
public class Tutorial extends BaseActivity {
    ViewPager mViewPager;
    TutorialAdapter mTutorialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewsApp.setting().setReadTutorial(true);
        String[] pictures = NewsApp.teachget(getIntent().getIntExtra("showtype", 0) == 1 ? "pic_first" : "pic_detail");
        if (pictures.length == 0) {
            finish();
            return;
        }
        setContentView(R.layout.tutorial);

        FlipViewIndicator flipIndicator = (FlipViewIndicator) findViewById(R.id.flipindicator);
        mViewPager = (ViewPager) findViewById(R.id.subviewpager);
        mTutorialAdapter = new TutorialAdapter(this, new URLList(pictures));
        flipIndicator.setViewPager(new FlipViewIndicator.ViewPagerLike() {
            @Override
            public int getCount() {
                return mTutorialAdapter.getRealCount();
            }

            @Override
            public int getCurrentItem() {
                return mViewPager.getCurrentItem();
            }
        });
        mTutorialAdapter.setViewPager(mViewPager);
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mTutorialAdapter);
        mViewPager.addOnPageChangeListener(mTutorialAdapter);
        // Position 0 is the wrap-around copy of the last picture; the first picture is 1.
        mViewPager.setCurrentItem(1);
        mTutorialAdapter.setFlipViewIndicator(flipIndicator);

        findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
