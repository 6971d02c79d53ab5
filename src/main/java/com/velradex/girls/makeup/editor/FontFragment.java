/*
 * Shows a list of font samples, each drawn in a font loaded from the app's assets under fonts/,
 * and tells the host through FontListener whenever a font is chosen. The host is cast to
 * FontListener in onAttach, which runs before onCreate, so onCreate can report the first font as
 * the default. Row positions index both sampleTexts and FONT_FILES, so the two arrays must keep
 * the same length. The adapter's clickedPosition decides which row's radio button is shown
 * checked.
 */
package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

public class FontFragment extends android.support.v4.app.Fragment {
    /**
     * Asset file names under fonts/, in list order; position i here matches sampleTexts[i].
     */
    private static String[] FONT_FILES = {
            "AlexBrush-Regular.ttf",
            "actionj.ttf",
            "barbatrick.ttf",
            "BRICK.TTF",
            "BroadcastTitling.ttf",
            "Casper.ttf",
            "chant.ttf",
            "CHLORINR.TTF",
            "ChopinScript.ttf",
            "DancingScript-Bold.otf",
            "earwig factory rg.ttf",
            "Eutemia.ttf",
            "glazkrak.ttf",
            "giant tigers.ttf",
            "HOMOARAK.TTF",
            "GreatVibes-Regular.ttf",
            "If.ttf",
            "induction.ttf",
            "James Almacen.ttf",
            "LittleLordFontleroyNF.ttf"
    };
    private FontListener fontListener;
    /**
     * Holds the last typeface loaded by loadFont, which is the first entry once onCreate has run.
     */
    public Typeface selectedTypeface;
    private String[] sampleTexts = {"ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF",
            "ABCDEF"};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fontListener = (FontListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports FONT_FILES[0] as the starting font before the list is shown.
        loadFont(0);
    }

    private void loadFont(int position) {
        // The asset path is fonts/ plus the file name, so position 5 loads fonts/Casper.ttf, and a
        // new Typeface is made on every call.
        selectedTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + FONT_FILES[position]);
        fontListener.onFontChanged(selectedTypeface);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_tab, container, false);
        ListView fontList = (ListView) view.findViewById(R.id.listview);
        FontAdapter fontAdapter = new FontAdapter();
        fontList.setAdapter(fontAdapter);
        return view;
    }

    public interface FontListener {
        void onFontChanged(Typeface selectedTypeFace);
    }

    public class FontAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        int selectedPosition = 0;
        RadioButton selectedButton;
        int clickedPosition = 0;

        FontAdapter() {
            inflater = LayoutInflater.from(FontFragment.this.getActivity());
        }
        public Object getItem(int position) {
            return getSample(position);
        }
        @Override
        public int getCount() {
            // The row count comes from sampleTexts, while getView also indexes FONT_FILES with the
            // same position.
            return sampleTexts.length;
        }

        public String getSample(int position) {
            return sampleTexts[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, and a new row is inflated on each call.
            convertView = inflater.inflate(R.layout.layout, parent, false);
            TextView tvSample = (TextView) convertView.findViewById(R.id.check1);
            final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radiobutton);
            radio.setChecked(position == selectedPosition);
            radio.setTag(sampleTexts[position]);
            // This replaces the check set from selectedPosition above, so clickedPosition alone
            // decides the state shown.
            if (clickedPosition == position) {
                radio.setChecked(true);
            } else {
                radio.setChecked(false);
            }
            tvSample.setText(sampleTexts[position]);
            convertView.findViewById(R.id.touch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click stores this row's radio in selectedButton and checks it, and
                    // later clicks uncheck that stored button. notifyDataSetChanged then redraws
                    // every row from clickedPosition.
                    if (selectedButton != null) {
                        selectedButton.setChecked(false);
                    } else {
                        selectedButton = radio;
                        radio.setChecked(true);

                    }
                    clickedPosition = position;

                    loadFont(position);

                    notifyDataSetChanged();
                }
            });
            // Each row loads its own Typeface from assets, so its sample text previews that font.
            Typeface typeface = Typeface.createFromAsset(FontFragment.this.getActivity().getAssets(), "fonts/" + FONT_FILES[position]);
            tvSample.setTypeface(typeface);

            return convertView;
        }

    }

}
