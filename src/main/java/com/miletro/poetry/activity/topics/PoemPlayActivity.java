/*
 * Shows the poem play layout; window styling and title bar lookup come from AppBaseActivity, and
 * nothing else is loaded.
 */
package com.miletro.poetry.activity.topics;

import android.os.Bundle;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;

public class PoemPlayActivity extends AppBaseActivity{

  @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_poem_play);

        }
}
