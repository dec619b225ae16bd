/*
 * Lets a new user pick student or teacher and opens RegisterActivity with that choice in the
 * "role" extra, waiting for a result. When registration reports success this screen closes too, so
 * going back does not land on the role choice.
 */
package com.miletro.poetry.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Button;

import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.utils.Const;
import com.miletro.poetry.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseRoleActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_role);
        Button studentBtn = (Button) findViewById(R.id.btn_student);
        Button teacherBtn = (Button) findViewById(R.id.btn_teacher);

        studentBtn.setTypeface(MethodUtil.getFontSTBlack());
        teacherBtn.setTypeface(MethodUtil.getFontSTBlack());

        setTitleText("选择角色");

        studentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty, so the options bundle carries no shared elements and only
                // supplies the scene transition.
                List<Pair<View, String>> pairList = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ChooseRoleActivity.this, pairList.toArray(new Pair[pairList.size()]));

                Intent intent = new Intent(ChooseRoleActivity.this, RegisterActivity.class);
                intent.putExtra("role", Const.ROLE_OF_STUDENT);
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, Const.REQUEST_CODE_TO_REGISTER, options.toBundle());
            }
        });

        teacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Pair<View, String>> pairList = new ArrayList<>();
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ChooseRoleActivity.this, pairList.toArray(new Pair[pairList.size()]));

                Intent intent = new Intent(ChooseRoleActivity.this, RegisterActivity.class);
                // Same as the student handler except for the role constant; both use one request
                // code, so onActivityResult treats them alike.
                intent.putExtra("role", Const.ROLE_OF_TEACHER);
                startActivityForResult(intent, Const.REQUEST_CODE_TO_REGISTER, options.toBundle());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the registration request finishes this screen; cancelled or other
        // results leave it open, and super is called in every case.
        if(requestCode == Const.REQUEST_CODE_TO_REGISTER && resultCode == RESULT_OK){
            //注册成功
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
