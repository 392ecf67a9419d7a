/*
 * Shows a single-choice list of establishment types read from the static mTypeList and keeps the
 * chosen one in shared Utils state. Tapping a row stores that row's "name" in Utils.mSelectedType,
 * empties Utils.mEstablishSelect and redraws the list. TypeAdapter then ticks the row whose name
 * matches Utils.mSelectedType and adds that name back into Utils.mEstablishSelect. The list must
 * already hold entries when the activity is created, or the no-result layout is shown instead.
 * Both the up arrow and the tick menu item only close the screen, so the selection stays in Utils.
 */
package com.velvonia.activity.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.activity.R;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class EstablishmentType extends AppCompatActivity {

    private ListView mList;
    private LinearLayout mNoResult;
    private Toolbar toolbar;
    private View mProgressLay;
    private TypeAdapter mAdapter;

    /**
     * Static, so its rows outlive this activity and are shared with any code that refers to the
     * class; each map is read only by its "name" key here.
     */
    public static ArrayList<HashMap<String, String>> mTypeList = new ArrayList<HashMap<String, String>>();

    int mType = 2;
    int mSkip = 0;
    int mSelectedPosition = 0;
    int mLimit = 20;

    public boolean mLoadingFinished = false;
    boolean mFirstLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.establishment_type);

        mProgressLay = findViewById(R.id.progress_lay);
        mList = (ListView) findViewById(R.id.establish_type);
        mNoResult = (LinearLayout) findViewById(R.id.no_result_lay);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        System.out.println("establish" + mTypeList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The selection is committed to Utils at tap time, not when the screen closes.
                mSelectedPosition = position;
                // Emptied here so that only the row ticked in the following redraw is added back
                // into the set.
                Utils.mEstablishSelect.clear();
                Utils.mSelectedType = mTypeList.get(position).get("name");
                // Redrawing makes getView re-check every visible row against the new
                // Utils.mSelectedType, moving the tick.
                mAdapter.notifyDataSetChanged();
            }
        });

        // The list is only read here, never loaded, so an empty list means nothing to choose from.
        if(mTypeList.size()>0) {
            mList.setVisibility(View.VISIBLE);
            mNoResult.setVisibility(View.GONE);
            mAdapter = new TypeAdapter(EstablishmentType.this);
            mList.setAdapter(mAdapter);
            // Utils.mResponse is reset to an empty string once a non-empty list is shown.
            Utils.mResponse = "";

        } else {
            // No adapter is attached in this branch, so the item click listener can never fire.
            mList.setVisibility(View.GONE);
            mNoResult.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Adapts the shared static mTypeList, so any change to that list is visible after
     * notifyDataSetChanged.
     */
    public class TypeAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private Context context;

        public TypeAdapter(Context c){
            context = c;
        }

        @Override
        public int getCount() {
            return mTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final viewHold holder;

            // A recycled row already carries its viewHold in its tag, so the inflate and lookups
            // run only for new rows.
            if (convertView == null) {

                holder = new viewHold();

                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.establish_item, null);

                holder.mCity = (TextView) convertView.findViewById(R.id.type_name);
                holder.mSelected = (ImageView) convertView.findViewById(R.id.focus_img);

                convertView.setTag(holder);
            } else {
                holder = (viewHold) convertView.getTag();
            }

            try {

                holder.mCity.setText(mTypeList.get(position).get("name"));
                    for(int j=0;j<mTypeList.size();j++) {
                        // A row is ticked only when its name equals Utils.mSelectedType; a
                        // recycled row's tick is hidden otherwise, so stale ticks do not carry
                        // over.
                        if(Utils.mSelectedType.equals(mTypeList.get(position).get("name"))) {
                            // Drawing the selected row is what puts its name back into
                            // Utils.mEstablishSelect after the click handler cleared it.
                            Utils.mEstablishSelect.add(mTypeList.get(position).get("name"));
                            holder.mSelected.setVisibility(View.VISIBLE);
                        } else {
                            holder.mSelected.setVisibility(View.GONE);
                        }
                    }


            } catch (Exception e) {
                // Any exception while binding is printed and the row is returned as far as it was
                // bound.
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the name label and tick image of one establish_item row, kept in the row's tag.
         */
        class viewHold {
            public TextView mCity;
            public ImageView mSelected;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow and the tick item behave the same because the choice is already saved in
        // Utils.
        if(id == android.R.id.home){
            finish();
            return true;
        }

        if (id == R.id.tick_icon) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
