/*
 * Binds an array of VentaTiempoAire sales to list rows, showing the number, phone, date, label and
 * amount. getView inflates the row layout only when the list passes no recycled view. It caches
 * the five TextViews in a ListSaleCheckItem stored as the row's tag and reuses that holder on
 * later calls.
 */
package com.torvirex.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mx.solvara.profamily.R;

public class ListSaleCheckAdapter extends ArrayAdapter<VentaTiempoAire> {
	int layoutResourceId;
	Context context;
	VentaTiempoAire data[] = null;

	public ListSaleCheckAdapter(Context context, int layoutResourceId, VentaTiempoAire[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ListSaleCheckItem menuItem;

		if (row == null) {
			// The cast requires the adapter to be built with an Activity; an application context
			// would fail here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			menuItem = new ListSaleCheckItem();
			menuItem.lblNo = (TextView) row.findViewById(R.id.lblNo);
			menuItem.lblPhone = (TextView) row.findViewById(R.id.lblPhone);
			menuItem.lblDate = (TextView) row.findViewById(R.id.lblDate);
			menuItem.lblProduct = (TextView) row.findViewById(R.id.lblProduct);
			menuItem.lblAmount = (TextView) row.findViewById(R.id.lblAmount);

			// The tag carries the holder, so recycled rows skip findViewById.
			row.setTag(menuItem);
		} else {
			menuItem = (ListSaleCheckItem) row.getTag();
		}

		// Seteando datos
		VentaTiempoAire tae = data[position];
		// A Consec of 0 leaves the label blank; 3 shows "3".
		menuItem.lblNo.setText(tae.Consec == 0 ? "" : "" + tae.Consec);
		menuItem.lblPhone.setText(tae.Phone);
		menuItem.lblDate.setText(tae.Fecha);
		menuItem.lblProduct.setText(tae.Label);
		menuItem.lblAmount.setText(tae.Amount);

		return row;
	}

	static class ListSaleCheckItem {
		TextView lblNo;
		TextView lblPhone;
		TextView lblDate;
		TextView lblProduct;
		TextView lblAmount;
	}
}
