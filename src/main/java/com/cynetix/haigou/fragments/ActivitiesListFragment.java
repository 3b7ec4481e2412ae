/*
 * Shows a list of time-limited special offers. onCreate makes an empty list and a handler;
 * onCreateView binds an adapter that reads that list field on every call. onActivityCreated sets
 * the shared toolbar and, while the list is empty, asks ServiceApi for offers. The reply reaches
 * ResultHandler, which swaps in the parsed list and notifies the adapter, or shows a toast. Each
 * row shows an offer's image, styled name and days label, and a tap goes to
 * SpecialOfferClickListener.
 */
package com.cynetix.haigou.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.FragmentBackAction;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Specialoffer;
import com.cynetix.haigou.json.JsonResponseParser;
import com.cynetix.haigou.listener.SpecialOfferClickListener;
import com.cynetix.haigou.util.CommonUtils;
import com.cynetix.haigou.view.SZSSToast;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ActivitiesListFragment extends Fragment {
	public static final String TAG = ActivitiesListFragment.class
			.getSimpleName();

	private ListView listView;
	private ResultHandler handler;

	private SpecialofferAdapter adapter;

	private ArrayList<Specialoffer> specialofferList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, which runs on the main thread, so handleMessage also runs there and
		// may touch views.
		handler = new ResultHandler();
		// Created before onActivityCreated, so its empty check there sees a list and not null.
		specialofferList = new ArrayList<Specialoffer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_activities_list,
				container, false);
		listView = (ListView) fragmentView
				.findViewById(R.id.activities_list_LV);
		// savedInstanceState is used only to obtain the layout inflater.
		adapter = new SpecialofferAdapter(savedInstanceState);
		listView.setAdapter(adapter);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.currentFragmentTag = TAG;
		this.getActivity().invalidateOptionsMenu();
		MainActivity.getInstance().showTitle("限时特惠");
		MainActivity.getInstance().setToolbarButtonListener(
				null);
		MainActivity.getInstance().showRightText("");
		MainActivity.getInstance().hideRightViews();
		MainActivity.getInstance().resetToolbarForSubpage();

		// load offers while none are held; a fragment recreated from saved state holds none
			if (null == specialofferList || specialofferList.size() == 0) {
				// The reply arrives later as a Message on handler and is processed by
				// ResultHandler below.
				ServiceApi.getInstance().listValidSpecialOffers(
						getActivity(),
						handler,
						TAG,
						new FragmentBackAction(this.getActivity().getSupportFragmentManager()),
						true, String.valueOf(0));
			}
	}

	private class SpecialofferAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SpecialofferAdapter(Bundle savedInstanceState) {
			inflater = getLayoutInflater(savedInstanceState);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so getView is never asked for a row.
			return specialofferList != null ? specialofferList.size() : 0;
		}

		public Specialoffer getOffer(int index) {
			return specialofferList != null ? specialofferList.get(index)
					: null;
		}

		@Override
		public Object getItem(int position) {
			return this.getOffer(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the adapter does not use stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// First use of a row inflates it and caches its three child views in the tag; recycled
			// rows reuse them and skip findViewById.
			ViewHolder holder = null;
			View retView = convertView;
			if (null == convertView) {
				holder = new ViewHolder();
				retView = inflater.inflate(R.layout.list_item_activities, parent,
						false);
				holder.image = (SimpleDraweeView) retView
						.findViewById(R.id.activities_list_item_IV);
				holder.name = (TextView) retView
						.findViewById(R.id.activities_list_item_name_TV);
				holder.leftDays = (TextView) retView
						.findViewById(R.id.activities_list_item_left_days_TV);
				retView.setTag(holder);
			} else {
				holder = (ViewHolder) retView.getTag();
			}
			final Specialoffer so = this.getOffer(position);
			// If decoding throws, this fallback string is what gets parsed into the image URI.
			String imgURLDecoded = "";
			try {
				imgURLDecoded = URLDecoder.decode(so.getImage(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			holder.image.setImageURI(Uri.parse(imgURLDecoded));
			holder.name.setText(CommonUtils.buildColoredText(
					getActivity(), so.getStyledMemo(), so.getName()));
			// The label wraps whatever CommonUtils.daysSince returns for the offer's end date.
			holder.leftDays.setText("仅剩"
					+ CommonUtils.daysSince(so.getEndDate()) + "天");
			// A new listener is set on every bind, because a recycled row must open the offer it
			// now shows, not the one it showed before.
			retView.setOnClickListener(new SpecialOfferClickListener(so,
					getFragmentManager(), getActivity()));
			return retView;
		}
	}

	private class ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView leftDays;
	}

	private class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Drops replies that arrive once the fragment is detached, when getActivity() would
			// return null.
			if (!ActivitiesListFragment.this.isAdded()) {
				return;
			}
			switch (msg.what) {
			case 74497:
				Map<String, Object> result = JsonResponseParser
						.parseSpecialOfferList((JSONObject) msg.obj);
				// Code 1 replaces the list; any other code shows the reply's desc text as a long
				// toast and keeps the current list.
				int status = (Integer) result.get("code");
				String message = (String) result.get("desc");
				if (status == 1) {
					// The adapter reads this field on each call, so assigning a new list and then
					// notifying is enough to redraw.
					specialofferList = (ArrayList<Specialoffer>) result
							.get("specialofferList");
					adapter.notifyDataSetChanged();
				} else {
					SZSSToast.makeText(ActivitiesListFragment.this.getActivity(),
							message, Toast.LENGTH_LONG).show();
				}
				break;

			case 15658734:
				// Shows the message object's text as a short toast and leaves the list unchanged.
				SZSSToast.makeText(ActivitiesListFragment.this.getActivity(),
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking: paired with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
