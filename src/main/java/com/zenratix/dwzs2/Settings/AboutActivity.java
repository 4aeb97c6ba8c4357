/*
 * Shows an about screen with a back button that finishes the activity and an image view that Glide
 * fills with a QR code image from a fixed network address, scaled with fitCenter.
 */
package com.zenratix.dwzs2.Settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.dwzs.R;

import com.bumptech.glide.Glide;
import com.zenratix.dwzs2.UtilAll.BaseActivity;

public class AboutActivity extends BaseActivity {
    private ImageView qrCode_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //使状态栏透明化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ImageView backBtn=(ImageView)this.findViewById(R.id.backbtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qrCode_img = (ImageView)this.findViewById(R.id.web);
        String url="http://qr.example:8825/Image/QRCode/dwzs.png";

        // Glide loads the image asynchronously and ties the request to this activity's lifecycle,
        // so the request stops if the screen closes first.
        Glide.with(this)
                .load(url)
                .fitCenter()
                .into(qrCode_img);


    }
}
