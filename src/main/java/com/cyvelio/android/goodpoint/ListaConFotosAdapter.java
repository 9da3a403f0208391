/*
 * Feeds a list view from an ArrayList of Child objects, inflating R.layout.child for each row and
 * filling in its name and photo bitmap. Recycled rows keep their view lookups in a ContenedorView
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.cyvelio.android.goodpoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListaConFotosAdapter extends BaseAdapter {

	private LayoutInflater lInflater;
	/**
	 * Stored by reference, not copied. getCount and getItem read it on every call.
	 */
	private ArrayList<Child> listado;

	class ContenedorView {
		TextView nombre_tv;
		ImageView foto_iv;
	}

	public ListaConFotosAdapter(Context context, ArrayList<Child> lista_child) {
		lInflater = LayoutInflater.from(context);
		this.listado = lista_child;
	}

	public int getCount() {
		return listado.size();
	}

	public Object getItem(int position) {
		return listado.get(position);
	}

	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ContenedorView holder;

		//si la vista no existe
		if (convertView == null) 
		{
			convertView = lInflater.inflate(R.layout.child, null);
			holder = new ContenedorView();
			holder.nombre_tv = (TextView) convertView.findViewById(R.id.nombre_child);
			holder.foto_iv = (ImageView) convertView.findViewById(R.id.foto_child);
			//Assign holder
			convertView.setTag(holder);
		} 
		else 
		{	//si la vista existe, recuperamos el holder
			// Every reused view carries the holder set when it was inflated.
			holder = (ContenedorView) convertView.getTag();
		}

		Child child = (Child) getItem(position);

		holder.nombre_tv.setText(child.getNombre());
		holder.foto_iv.setImageBitmap(child.getFoto());

		return convertView;
	}
}
