/*
 * Hosts one list that shows either hint words or matching lines, plus a tip line and a library
 * spinner found in the host activity. The views and both adapters are set up in
 * onActivityCreated(), so the other methods here need that to have run. The mode set by setMode
 * decides the wording of showTip and whether the extra search row is visible. getTipWord later
 * reads the word back out of that tip text.
 */
package cn.ralvotor.shicizhizuo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows either the hint-word list or the matching-lines list. Each setter hands its own adapter to
 * setListAdapter() before loading items into it.
 */
public class TishiciListFragment extends android.support.v4.app.ListFragment {
    /**
     * Spinner positions index this array, so selectLib and getSelectedLib depend on it being the
     * spinner's adapter data, as set up in onActivityCreated().
     */
    public static final String[] LIBRARY_NAMES = {"全唐诗", "全宋词"};
    private TishiciListAdapter tishiciAdapter;
    private SearchHitListAdapter searchJuAdapter;
    TextView tishiciText;
    RelativeLayout moreSearchLayout;
    Spinner libSpinner;

    /**
     * Only 1 to 4 have their own tip text, and any other value shows the word in plain quotes.
     */
    int mode = 1;
    /*
      1: 联想词 tishici
      2：相关词 xiangci
      3：对偶词 duiou
      4：字符匹配 pipei
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tishici_list, null);
    }

    public void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * For example, mode 1 with word 春 shows “春”的联想词. Only mode 3 shows the extra search row, and
     * the default case leaves that row's visibility as it was.
     */
    public void showTip(String word) {
        String tiptext = "“" + word;
        switch (mode) {
            case 1: tiptext += "”的联想词";
                    moreSearchLayout.setVisibility(View.GONE);
                    break;
            case 2: tiptext += "”的相关词";
                    moreSearchLayout.setVisibility(View.GONE);
                    break;
            case 3: tiptext += "”的对偶词";
                    moreSearchLayout.setVisibility(View.VISIBLE);
                    break;
            case 4: tiptext = "搜到 " + word + "诗句";
                    moreSearchLayout.setVisibility(View.GONE);
                    break;
            default:
                    tiptext += "”";
        }
        tishiciText.setText(tiptext);
    }

    public void setTishiciItems(List items) {
        setListAdapter(tishiciAdapter);
        tishiciAdapter.setItems(items);
        tishiciAdapter.notifyDataSetChanged();
    }

    public void selectLib(String lib) {
        // Resetting first means a name not in LIBRARY_NAMES leaves the first library selected.
        libSpinner.setSelection(0);
        for (int i = 0; i < LIBRARY_NAMES.length; i++) {
            if (LIBRARY_NAMES[i].equals(lib)) {
                libSpinner.setSelection(i);
                break;
            }
        }
    }
    /**
     * Returns an empty string when the spinner has no valid position, such as -1 when nothing is
     * selected.
     */
    public String getSelectedLib() {
        int pos = libSpinner.getSelectedItemPosition();
        if (pos < 0 || pos >= LIBRARY_NAMES.length) return "";
        return LIBRARY_NAMES[pos];
    }

    /**
     * Takes the text between the first “ and the first ”. Mode 4 tips have no quotes, so they
     * yield an empty string, and so does an empty word.
     */
    public String getTipWord() {
        String tiptext = tishiciText.getText().toString();
        String word = "";
        int start = tiptext.indexOf("“");
        int end = tiptext.indexOf("”");
        if (start >= 0 && end - start > 1) {
             word = tiptext.substring(start + 1, end);
        }

        return word;
    }

    public int getMode() { return mode; }

    public void setSearchJuItems(List poems) {
        setListAdapter(searchJuAdapter);
        searchJuAdapter.setPoems(poems);
        searchJuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty view is looked up in the activity, not in this fragment's own layout.
        getListView().setEmptyView(getActivity().findViewById(android.R.id.empty));
        getListView().setCacheColorHint(0);
        getListView().setFastScrollEnabled(true);

        // init poem list
        ArrayList items = new ArrayList<>();
        // init adapter;
        tishiciAdapter = new TishiciListAdapter(getActivity(), items, R.layout.tishicilist_item);
        // Both adapters start with empty lists and are built only here. setTishiciItems and
        // setSearchJuItems just refill them.
        searchJuAdapter = new SearchHitListAdapter(getActivity(), new ArrayList<>(), R.layout.searchjulist_item);
        setListAdapter(tishiciAdapter);

        tishiciText = (TextView)getActivity().findViewById(R.id.tv_tishici);
        moreSearchLayout = (RelativeLayout)getActivity().findViewById(R.id.moresearch_layout);

        libSpinner = (Spinner) getActivity().findViewById(R.id.spinner_lib);
        ArrayAdapter<String> libAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, LIBRARY_NAMES);
        libAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        libSpinner.setAdapter(libAdapter);
        libSpinner.setSelection(0);


        Log.v("TishiciListFmt", "onActivityCreated");
    }
}
