package com.drabelix.maker;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.kaboom.apps.free.invitation.maker.R;

/**
 * Shows the card that CardDisplayActivity saved; its path comes in the extra "img_saved".
 */
public class SaveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView image = findViewById(R.id.imgSaved);
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("img_saved")));
    }
}
