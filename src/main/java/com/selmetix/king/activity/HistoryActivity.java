/*
 * Shows a read-only list of stored step records, one row per record with its date and step count.
 * onCreate inflates the layout, wires the back button and then calls loadHistory. loadHistory
 * attaches the empty-state placeholder, opens the database if no instance exists yet, and binds
 * every queried record through an anonymous list adapter. The order matters, because the
 * placeholder needs the ListView that initViews finds, already attached to its parent.
 */
package com.selmetix.king.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetix.king.R;

import java.util.List;

import unnamed.DbHelper;
import unnamed.ListBaseAdapter;
import unnamed.StepRecord;
import unnamed.ViewHolderUtils;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Assigned in initViews and dereferenced by loadHistory and addEmptyView, so initViews must
     * run before either of them.
     */
    private ListView listView;

    private void initViews(){
        listView = (ListView)findViewById(R.id.lv);
        findViewById(R.id.iv_ac_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_history);

        initViews();

        loadHistory();
    }

    private void loadHistory(){
        addEmptyView(listView);
        // The init call is skipped whenever getDb already returns an instance, so an existing
        // database object is reused.
        if(DbHelper.getDb() == null){
            DbHelper.init(this, "jingzhi");
        }
        // Every stored StepRecord is read in one call, and the adapter binds them in the order
        // queryAll returns them.
        List<StepRecord> list = DbHelper.queryAll(StepRecord.class);
        listView.setAdapter(new ListBaseAdapter<StepRecord>(this, list, R.layout.item) {
            @Override
            protected void bindView(View convertView, StepRecord item) {
                TextView tvDate = (TextView) ViewHolderUtils.findCachedView(convertView, R.id.tv_date);
                TextView tvStep = (TextView) ViewHolderUtils.findCachedView(convertView, R.id.tv_step);

                tvDate.setText(item.getDate());
                // The step count is an int joined to a fixed unit suffix, so a record with 5000
                // steps renders as 5000 followed by that suffix.
                tvStep.setText(item.getStep() + "步");
            }
        });
    }


    /**
     * Adds a full-size, centred, 16sp placeholder to the list's parent and registers it as the
     * empty view. It starts GONE and the ListView toggles it. The list needs a parent, so call
     * this after setContentView.
     */
    protected <T extends android.view.View> T addEmptyView(ListView listview) {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setText("暂无数据！");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        textView.setVisibility(View.GONE);
        ((ViewGroup)listview.getParent()).addView(textView);
        listview.setEmptyView(textView);
        // loadHistory ignores this result; the generic return is an unchecked cast of the TextView
        // to whatever T the caller assigns.
        return (T) textView;
    }
}
