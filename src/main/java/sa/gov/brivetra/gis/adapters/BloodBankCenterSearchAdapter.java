/*
 * Binds blood bank rows from a cursor into grid cells. getView is overridden, so the column
 * mapping given to super is not used for display: each row is read into a BloodBankInfo through
 * the BloodBank data layer, and its name and region are written into a fixed item layout. New
 * cells get a ViewHolder stored in their tag, so recycled cells skip the view lookups and font
 * setup.
 */
package sa.gov.brivetra.gis.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.libs.common.CommonHelper;

import java.text.ParseException;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.model.BloodBankInfo;

public class BloodBankCenterSearchAdapter extends SimpleCursorAdapter {
    private Context _Context;
    /**
     * Holds the holder of the cell bound last; getView reassigns it on every call, so it carries
     * no state from one row to the next.
     */
    private ViewHolder _holder;

    public BloodBankCenterSearchAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        _Context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Always inflates this fixed layout, whatever layout id the constructor received; the
            // ids it looks up are the health centre ones used in that layout.
            v = View.inflate(_Context, R.layout.adapter_item_blood_bank_center_search, null);
            _holder = new ViewHolder();
            _holder.tvCenterName = (TextView) v.findViewById(R.id.tvHealthCenterName);
            _holder.tvCenterRegion = (TextView) v.findViewById(R.id.tvHealthCenterRegion);
            _holder.tvCenterName.setTypeface(Fonts.getBoldFont());
            _holder.tvCenterRegion.setTypeface(Fonts.getLightFont());
            v.setTag(_holder);
        } else {
            _holder = (ViewHolder) v.getTag();
        }

        // CursorAdapter's getItem returns the shared cursor already moved to this position; the
        // extra moveToPosition makes sure it points at this row before getItemInfo reads it.
        Cursor cursor = (Cursor) getItem(position);
        cursor.moveToPosition(position);
        BloodBankInfo bloodCenter;
        try {
            bloodCenter = BloodBank.getInstance(_Context).getItemInfo(cursor);
        } catch (ParseException e) {
            Helper.logError("HealthCenterSearchAdapter getItemInfo", e);
            // A row that fails to parse returns the cell as it is, so a recycled cell still shows
            // the texts of the row it last held.
            return v;
        }

        // Shows the name and region in the current language. An empty value falls back to the
        // other language. A null region clears the region text.
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            if (!CommonHelper.stringIsNullOrEmpty(bloodCenter.getArabicName())) {
                _holder.tvCenterName.setText(bloodCenter.getArabicName());
            } else {
                _holder.tvCenterName.setText(bloodCenter.getEnglishName());
            }
            if (bloodCenter.getRegion() != null) {
                if (!CommonHelper.stringIsNullOrEmpty(bloodCenter.getRegion().getRegionArabicName())) {
                    _holder.tvCenterRegion.setText(bloodCenter.getRegion().getRegionArabicName());
                } else {
                    _holder.tvCenterRegion.setText(bloodCenter.getRegion().getRegionEnglishName());
                }
            } else {
                _holder.tvCenterRegion.setText("");
            }
        } else {
            if (!CommonHelper.stringIsNullOrEmpty(bloodCenter.getEnglishName())) {
                _holder.tvCenterName.setText(bloodCenter.getEnglishName());
            } else {
                _holder.tvCenterName.setText(bloodCenter.getArabicName());
            }
            if (bloodCenter.getRegion() != null) {
                if (!CommonHelper.stringIsNullOrEmpty(bloodCenter.getRegion().getRegionEnglishName())) {
                    _holder.tvCenterRegion.setText(bloodCenter.getRegion().getRegionEnglishName());
                } else {
                    _holder.tvCenterRegion.setText(bloodCenter.getRegion().getRegionArabicName());
                }
            } else {
                _holder.tvCenterRegion.setText("");
            }
        }


        return v;
    }

    static class ViewHolder {
        TextView tvCenterName;
        TextView tvCenterRegion;
    }
}
