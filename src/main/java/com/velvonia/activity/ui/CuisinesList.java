/*
 * Shows cuisines from the static mCuisinessList with checkboxes and a search box that filters by
 * name. The tick action writes the selected ones to shared Utils lists. Selection lives on each
 * ContactData item, so it carries between the filtered and full lists, which hold the same
 * objects. On start, items whose names match the name part of a saved "name#id" entry in
 * Utils.mCusineSelect are re-checked. Tick rebuilds Utils.mCusineSelect from every selected item
 * in the full list and closes only if at least one is selected.
 */
package com.velvonia.activity.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.velvonia.activity.R;
import com.velvonia.activity.model.ContactData;
import com.velvonia.activity.utils.UIUtils;
import com.velvonia.activity.utils.Utils;

import java.util.ArrayList;

/**
 * Lets the user pick cuisines from a searchable list
 */
public class CuisinesList extends AppCompatActivity {

    private Toolbar toolbar;

    private CuisinesAdapter mAdapter;
    /**
     * Static list shared across instances; nothing here adds to it, so when it is empty onCreate
     * shows the no-result view instead.
     */
    public static ArrayList<ContactData> mCuisinessList = new ArrayList<>();
    /**
     * Filtered subset rebuilt on each keystroke; it holds the same objects as mCuisinessList, so
     * checks made while filtering stick.
     */
    public static ArrayList<ContactData> sort_list = new ArrayList<>();
    private EditText mSearch;
    private ListView mList;
    private LinearLayout mNoResult;

    ArrayList<String> cusineIds = new ArrayList<>();

    int mType = 3;
    int mSkip = 0;
    int mLimit = 10;

    StringBuffer mBuffer = null;
    /**
     * Turns true on the first text change; from then on the adapter takes names from sort_list.
     */
    private boolean mSearchres = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuisiness_list);
        mSearch = (EditText)findViewById(R.id.cusines_search);
        mList = (ListView)findViewById(R.id.cuisines);
        mNoResult = (LinearLayout)findViewById(R.id.no_result_lay);

        // Find the toolbar view inside the activity layout
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                mSearchres = true;

                sort_list.clear();
                // Names shorter than the trimmed query are skipped before the substring test,
                // which uses the untrimmed, lowercased query. Example: "ind" matches "Indian"; an
                // empty query matches every name.
                int search = mSearch.getText().toString().trim().length();
                for(int i = 0; i < mCuisinessList.size(); i++)
                {
                    if(search <= mCuisinessList.get(i).getName().length())
                    {
                        if (mCuisinessList.get(i).getName().toLowerCase().contains(mSearch.getText().toString().toLowerCase()))
                            sort_list.add(mCuisinessList.get(i));
                    }
                }
                // A new adapter over sort_list is set on every keystroke.
                mAdapter = new CuisinesAdapter(CuisinesList.this, sort_list);
                mList.setAdapter(mAdapter);

                if(sort_list.size() > 0 ) {
                    mNoResult.setVisibility(View.GONE);
                } else
                    mNoResult.setVisibility(View.VISIBLE);



            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(mCuisinessList.size() > 0) {
            // Each item is first unchecked, then checked if its name equals, ignoring case, the
            // part before '#' of any saved entry; e.g. "Thai#12" re-checks the item named "thai".
            // With nothing saved, the items keep their current flags.
            if (Utils.mCusineSelect.size() > 0) {
                for (ContactData item : mCuisinessList) {
                    item.setIsSelected(false);
                    for (String saved : Utils.mCusineSelect) {
                        if (saved.split("#")[0].equalsIgnoreCase(item.getName())) {
                            item.setIsSelected(true);
                            break;
                        }
                    }
                }
            }
            mList.setVisibility(View.VISIBLE);
            mNoResult.setVisibility(View.GONE);
            mAdapter = new CuisinesAdapter(CuisinesList.this, mCuisinessList);
            mList.setAdapter(mAdapter);

            Utils.mResponse = "";
        } else {
            mList.setVisibility(View.GONE);
            mNoResult.setVisibility(View.VISIBLE);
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

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.tick_icon:
                // Rebuilt from the full list, not the filtered one, so items checked before a
                // search still count.
                Utils.mCusineSelect.clear();
                for(int i = 0; i < mCuisinessList.size(); i++)
                {
                    if (mCuisinessList.get(i).isIsSelected()) {
                        String name = mCuisinessList.get(i).getName();
                        String id = mCuisinessList.get(i).getId();
                        try {
                            mBuffer = new StringBuffer();
                            mBuffer.append(name+",");
                            // Stored as "name#id", the format onCreate splits on '#' to restore
                            // checks.
                            Utils.mCusineSelect.add(name+"#"+id);
                            cusineIds.add(id);
                            Utils.mCusineSelectIds.add(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With nothing selected the screen stays open and asks for a choice.
                if(Utils.mCusineSelect.size() > 0)
                    finish();
                else
                    UIUtils.showSnackBar(mNoResult, "Please select a cuisine");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adapter class to populate the cuisines list
     */
    public class CuisinesAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<ContactData> conData;
        LayoutInflater inflater;
        /**
         * Last position checked or clicked, -1 for none; when binding, the item's isIsSelected
         * flag is applied after it and decides the shown state.
         */
        private int selected_position = -1;

        public CuisinesAdapter(Context context,
                               ArrayList<ContactData> conData) {
            this.context = context;
            this.conData = conData;
        }

        @Override
        public int getCount() {
            return conData.size();
        }

        @Override
        public ContactData getItem(int position) {
            return conData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            final viewHold holder;

            // Rows are recycled: a new row inflates cuisine_item and keeps its holder as the view
            // tag, and a reused row reads it back. Either way the checkbox tag is set to the
            // current item, so the change listener updates the right ContactData.
            if (convertView == null) {

                holder = new viewHold();
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.cuisine_item, null);
                holder.mFacilitiesName = (TextView) view
                        .findViewById(R.id.cuisine_name);

                holder.mCheck = (CheckBox) view.findViewById(R.id.check);
                holder.mCheckLay = (RelativeLayout) view.findViewById(R.id.check_lay);

                view.setTag(holder);
                holder.mCheck.setTag(conData.get(position));

            } else {
                holder = (viewHold) view.getTag();
                holder.mCheck.setTag(conData.get(position));
            }

            try {
                // Removing the listener before setting the checked state keeps a recycled row from
                // writing that state into the item it showed before.
                holder.mCheck.setOnCheckedChangeListener(null);

                if (position == selected_position) {
                    holder.mCheck.setChecked(true);
                } else {
                    holder.mCheck.setChecked(false);
                }

                // checked
                if (conData.get(position).isIsSelected()) {
                    holder.mCheck.setChecked(true);
                } else {
                    holder.mCheck.setChecked(false);
                }

                // After any search, names come from sort_list by position, which matches conData
                // when the adapter was built over sort_list.
                if(mSearchres) {
                    holder.mFacilitiesName.setText(sort_list.get(position).getName());

                } else {
                    holder.mFacilitiesName.setText(conData.get(position).getName());

                }

                // Tapping the row layout flips the checkbox; the change then fires the listener
                // below, which records it on the item.
                holder.mCheckLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(conData.get(position).isIsSelected()) {
                            selected_position = -1;
                            holder.mCheck.setChecked(false);
                        } else {
                            selected_position = position;
                            holder.mCheck.setChecked(true);
                        }
                    }
                });

                holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ContactData contact = (ContactData) holder.mCheck.getTag();
                        // The item flag is what survives recycling and what the tick action reads.
                        contact.setIsSelected(buttonView.isChecked());

                        if (buttonView.isChecked()) {
                            selected_position = position;
                            holder.mCheck.setChecked(true);
                        } else {
                            selected_position = -1;
                            holder.mCheck.setChecked(false);
                        }

                    }
                });

            } catch (Exception e) {

            }

            return view;
        }

        /**
         * Caches the row's views so reused rows skip findViewById.
         */
        class viewHold {
            public TextView mFacilitiesName;
            public CheckBox mCheck;
            public RelativeLayout mCheckLay;
        }
    }

}
