/*
 * Lists the files chosen elsewhere in the app and starts a duplicate search over them. onCreate
 * reads the "selectedCount" extra and starts LoadSelectedFiles, which fills sfiles on a worker
 * thread through SelectedFilesUtils. Once sfiles is filled, it attaches CustomAdapter on the UI
 * thread, and the adapter reads sfiles directly. A radio button picks byte-by-byte or file-name
 * comparison and keeps the description text in step. The search button sends that choice and the
 * number of loaded paths to DuplicateFinder through AdsUtils.showInterstitialAd.
 */
package cyb.satheesh.filerenamer.duplicatefinder;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

public class DuplicateFinderActivity extends AppCompatActivity {
	
	private TextView txt_description;
	private Button btn_search;
	private RadioGroup rg_group;
	private RadioButton ra_byte;
	private RecyclerView list;
	
	/**
	 * Paths written once by LoadSelectedFiles on its worker thread. They are read afterwards on
	 * the UI thread by the adapter and the search button.
	 */
	private String[] sfiles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views use
		// it.
		if (Util.isBlacktheme) {
			setTheme(R.style.DarkBlue);
		} else setTheme(R.style.WhiteBlue);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Duplicate Finder");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duplicate_finder_main);
		
		txt_description = findViewById(R.id.txt_description);
		btn_search = findViewById(R.id.btn_search);
		rg_group = findViewById(R.id.rg_group);
		ra_byte = findViewById(R.id.ra_byte);
		list = findViewById(R.id.list);
		
		// Get the selected files
		int selectedCount = getIntent().getIntExtra("selectedCount", -1);
		// The default -1 marks a missing extra, which LoadSelectedFiles treats as no selection.
		new LoadSelectedFiles(selectedCount).start();
		
		txt_description.setText("Compare files byte by byte. Slower but an accurate match.");
		// Unchecking this button means the other button in the group was picked, so the false
		// branch shows the file-name text.
		ra_byte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) txt_description.setText("Compare files byte by byte. Slower but an accurate match.");
					else txt_description.setText("Compare files by File Name. Faster but not an accurate match.");
				}
			});
		// Checking the button after the listener is registered makes byte comparison the default;
		// the listener rewrites the same text set above.
		ra_byte.setChecked(true);
		
		btn_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Nothing to search until the selection has been read.
					if (sfiles == null) return;
					Intent in = new Intent(DuplicateFinderActivity.this, DuplicateFinder.class);
					in.putExtra("isCompareByByte", ra_byte.isChecked());
					// Only the count of loaded paths goes into the intent, not the paths
					// themselves.
					in.putExtra("selectedCount", sfiles.length);
					AdsUtils.showInterstitialAd(DuplicateFinderActivity.this, in, 0);
				}
			});
		
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		list.setLayoutManager(layoutManager);
		
		if (!Util.isPremium) {
			AdsUtils.showAds(this, findViewById(R.id.adView));
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * One row per entry of sfiles, each row showing the full path string.
	 */
	private class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyView> {
		
		@Override
		public void onBindViewHolder(MyView holder, int position) {
			holder.textView.setText(sfiles[position]);
		}

		@Override
		public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyView(getLayoutInflater().inflate(R.layout.simple_list_item_1, parent, false));
		}

		@Override
		public int getItemCount() {
			return sfiles.length;
		}
		
		private class MyView extends RecyclerView.ViewHolder {
			
			private TextView textView;
			
			public MyView(View view) {
				super(view);
				
				textView = view.findViewById(R.id.textView1);
			}
			
		}
		
	}

	/**
	 * Reads the selected paths off the UI thread; toasts and the adapter are posted back with
	 * runOnUiThread.
	 */
	private class LoadSelectedFiles extends Thread {
		private int selectedCount;

		LoadSelectedFiles(int selectedCount) {
			this.selectedCount = selectedCount;
		}

		@Override
		public void run() {
			super.run();

			// With no count to read, the thread shows a toast and closes the screen without
			// calling SelectedFilesUtils.
			if (selectedCount == -1) {
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DuplicateFinderActivity.this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
						}
					});
				finish();
				return;
			}

			SelectedFilesUtils selectedFilesUtils = new SelectedFilesUtils(DuplicateFinderActivity.this, true, ToolsUtils.getToolNo(ToolsUtils.TOOL_DUPLICATE_FINDER));
			sfiles = selectedFilesUtils.getSelectedFiles(selectedCount);
			// A null result from getSelectedFiles is handled the same way as a missing count.
			if (sfiles == null) {
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DuplicateFinderActivity.this, "Please select files and try again!", Toast.LENGTH_SHORT).show();
						}
					});
				finish();
				return;
			}
			// The adapter is not attached if the activity is already closing, for example after
			// the user pressed back while loading.
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list.setAdapter(new CustomAdapter());
						}
					});
			}
		}
	}
}
