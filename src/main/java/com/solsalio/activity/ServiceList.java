package com.solsalio.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solsalio.R;
import com.solsalio.fragment.FragmentArtist;

/**
 * Lists the services of one category. HomeItem sends the category as the "id", "type" and "title"
 * extras; the title is shown in the toolbar and FragmentArtist is fed the other two.
 */
public class ServiceList extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    FragmentArtist fragmentArtist;
    String id, type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        type = extras.getString("type");
        tvTitle.setText(extras.getString("title"));

        ImageView backHome = (ImageView) findViewById(R.id.backHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentArtist = new FragmentArtist();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frag, fragmentArtist);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * loadData needs the fragment's view, which is created during onStart; onPostCreate runs
     * once, right after it.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fragmentArtist.loadData(id, type);
    }

    /**
     * Finishes directly instead of first popping the fragment's back-stack entry.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
