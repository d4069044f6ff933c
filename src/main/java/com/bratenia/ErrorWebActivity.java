/*
 * Fallback screen shown after the main web page fails to load. It inflates the error layout, binds
 * two image buttons with ButterKnife and sends both taps to one handler: flush starts a fresh
 * MainActivity and then closes itself, while close only closes itself.
 */
package com.bratenia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratenia.Activity.BaseActivity;

public class ErrorWebActivity extends BaseActivity {

    @BindView(R.id.flush)
    ImageView flush;
    @BindView(R.id.close)
    ImageView close;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.flush, R.id.close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.flush:
                startActivity(new Intent(ErrorWebActivity.this, MainActivity.class));

                // Finishing keeps this error screen off the back stack, so Back from the new
                // MainActivity does not return here.
                finish();

                break;
            case R.id.close:
                finish();
                break;
        }
    }
}
