/*
 * Shows one file next to the list of its duplicates and lets the user open, locate or delete any
 * of them. onCreate checks the extras and wires the buttons. It also starts a thread that swaps
 * the file-type icon for a thumbnail, then starts Load. Load reads the duplicate paths into
 * duplicateFiles as FileItem records and attaches CustomAdapter on the UI thread. Selection and
 * deletion state live on each FileItem and are shared by the row checkboxes, the select-all button
 * and the list delete button. customAdapter exists only after Load finishes. Every successful
 * deletion calls sendResult, which sets RESULT_OK carrying original_position for the calling
 * screen.
 */
package cyb.satheesh.filerenamer.duplicatefinder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyb.satheesh.filerenamer.FileManagerActivity;
import cyb.satheesh.filerenamer.R;
import cyb.satheesh.filerenamer.Util;
import cyb.satheesh.filerenamer.files.FileItem;
import cyb.satheesh.filerenamer.files.FileProcessUtils;
import cyb.satheesh.filerenamer.utils.AdsUtils;
import cyb.satheesh.filerenamer.utils.Log;
import cyb.satheesh.filerenamer.utils.SelectedFilesUtils;
import cyb.satheesh.filerenamer.utils.ToolsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DuplicateFinderResult extends AppCompatActivity {
	
	private TextView txt_original_file;
	private File originalFile;
	/**
	 * Filled once by Load on a worker thread and afterwards touched only on the UI thread. A list
	 * index equals the adapter position of its row.
	 */
	private ArrayList<FileItem> duplicateFiles = new ArrayList<FileItem>();
	private Button btn_list_delete;
	private Button btn_select_all;
	private CustomAdapter customAdapter;
	private Button btn_delete;
	private Button btn_location;
	private Button btn_open;
	private RecyclerView list;
	private FileProcessUtils fileProcessUtils;
	private ImageView imageView;
	private int itemPosition; // Position of the original file, sent back as the result.
	/**
	 * Number of duplicate paths Load asks SelectedFilesUtils for. A missing extra leaves -1 and
	 * closes the screen.
	 */
	private int fileCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Util.isBlacktheme) {
			setTheme(R.style.DarkBlue);
		} else setTheme(R.style.WhiteBlue);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duplicate_finder_result);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		fileProcessUtils = new FileProcessUtils(this);
		
		Bundle extras = getIntent().getExtras();
		// Without an original_file path there is nothing to show, so the screen closes before any
		// view is bound.
		if (extras == null || !extras.containsKey("original_file")) {
			Toast.makeText(this, "Error: No file is selected", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The default -1 is not checked here; sendResult passes it back unchanged.
		itemPosition = extras.getInt("original_position", -1);
		originalFile = new File(extras.getString("original_file"));
		fileCount = extras.getInt("file_count", -1);
		if (fileCount == -1) {
			Toast.makeText(this, "Unknown error and try again!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		txt_original_file = findViewById(R.id.txt_filename);
		TextView txt_path = findViewById(R.id.txt_path);
		btn_delete = findViewById(R.id.btn_delete);
		btn_list_delete = findViewById(R.id.btn_list_delete);
		btn_select_all = findViewById(R.id.btn_select_all);
		btn_location = findViewById(R.id.btn_location);
		btn_open = findViewById(R.id.btn_open);
		list = findViewById(R.id.list);
		
		imageView = findViewById(R.id.imageView);

		// The file-type icon appears at once; the thumbnail thread below may replace it later.
		imageView.setImageDrawable(fileProcessUtils.findImageByFileType(originalFile.getPath()));
		
		btn_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fileProcessUtils.open(originalFile.getPath(), null);
			}
		});
		
		btn_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openFileLocation(originalFile.getPath());
			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateFinderResult.this);
				final AlertDialog alertDialog = builder.create();

				alertDialog.setTitle("Delete Confirmation");
				alertDialog.setMessage("Are you sure want to delete?\nLocation:\n" + originalFile.getPath());

				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On success the name gets a "(Deleted)" suffix, the three actions that
						// need the file are disabled and a result is set, but the screen stays
						// open. On failure only a toast is shown and nothing changes.
						if (fileProcessUtils.delete(originalFile.getPath())) {
							txt_original_file.setText(originalFile.getName() + " (Deleted)");
							btn_delete.setEnabled(false);
							btn_location.setEnabled(false);
							btn_open.setEnabled(false);
							Log.d("DuplicateFinderResult", "Some files are deleted.");
							sendResult();
						} else Toast.makeText(DuplicateFinderResult.this, "Error: Deletion failed!", Toast.LENGTH_SHORT).show();
					}
				});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alertDialog.show(); 
			}
		});

		btn_list_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (customAdapter == null) return;
					// First pass: collects the names of selected, not-yet-deleted items for the
					// confirmation text. If none qualify, a toast is shown and no dialog opens.
					boolean isSelected = false;
					StringBuilder message = new StringBuilder();

					Iterator<FileItem> iterator = duplicateFiles.iterator();
					while (iterator.hasNext()) {
						FileItem item = iterator.next();
						if (item.isSelected() && !item.isDeleted()) {
							isSelected = true;
							message.append(item.getName()).append("\n");
						}
					}

					if (!isSelected) {
						Toast.makeText(DuplicateFinderResult.this, "Please select the item and then try.", Toast.LENGTH_SHORT).show();
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateFinderResult.this);
					final AlertDialog alertDialog = builder.create();

					alertDialog.setTitle("Delete Confirmation");
					alertDialog.setMessage("Are you sure want to delete following item(s)?\n" + message);

					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Second pass: each selected item whose delete succeeds is marked
								// deleted and unselected, and its row is rebound so it shows the
								// suffix and a disabled checkbox. An item whose delete fails stays
								// selected.
								int deletedCount = 0, deletedTotal = 0;
								int size = duplicateFiles.size();
								for (int i = 0; i < size; i++) {
									FileItem item = duplicateFiles.get(i);
									if (item.isSelected() && fileProcessUtils.delete(item.getPath())) {
										item.setDeleted(true);
										item.setSelected(false);
										customAdapter.notifyItemChanged(i);
										deletedCount++;
									}
									if (item.isDeleted()) deletedTotal++;
								}
								
								// Counts this pass and earlier ones, so both list buttons are
								// disabled once no file is left.
								if (deletedTotal == duplicateFiles.size()) {
									btn_list_delete.setEnabled(false);
									btn_select_all.setEnabled(false);
								}
								
								// The result is set once per confirmation, and only if at least
								// one file was actually removed.
								if (deletedCount > 0) {
									Log.d("DuplicateFinderResult", "Some files are deleted.");
									sendResult();
								}
							}
						});

					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

					alertDialog.show(); 
				}
			});

		btn_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing to select until Load has attached the adapter.
				if (customAdapter == null) return;
				// Inverts each item's flag rather than selecting everything. For example,
				// selections [true, false] become [false, true]. notifyDataSetChanged then rebinds
				// every row so the checkboxes match.
				Iterator<FileItem> iterator = duplicateFiles.iterator();
				while (iterator.hasNext()) {
					FileItem item = iterator.next();
					item.setSelected(!item.isSelected());
				}
				
				customAdapter.notifyDataSetChanged();
			}
		});
		
		// The original may already be missing on entry; it then gets the same disabled state as
		// after deleting it here.
		if (!originalFile.exists()) {
			txt_original_file.setText(originalFile.getName() + " (Deleted)");
			btn_delete.setEnabled(false);
			btn_location.setEnabled(false);
			btn_open.setEnabled(false);
		} else txt_original_file.setText(originalFile.getName());
		
		txt_path.setText(originalFile.getParent());
		
		// Builds the thumbnail off the UI thread. An IOException or a null bitmap keeps the icon,
		// and nothing is posted once the activity is finishing.
		new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap thumb;
					try {
						thumb = FileProcessUtils.generateThumbnail(originalFile.getPath());
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					if (thumb != null && !isFinishing()) {
						runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(thumb);
								}
							});
					}
				}
			}).start();
			
		if (!Util.isPremium) {
			AdsUtils.showAds(this, findViewById(R.id.adView));
		}
		
		// Load duplicate files after UI work finished.
		new Load().start();
	}
	
	/**
	 * Opens FileManagerActivity as a new instance with the given path as its "dir" extra, handing
	 * the intent to AdsUtils.showInterstitialAd.
	 */
	private void openFileLocation(String path) {
		Intent in = new Intent(this, FileManagerActivity.class);
		in.putExtra("isNewInstance", true);
		in.putExtra("dir", path);
		AdsUtils.showInterstitialAd(this, in, 0);
	}

	private class Load extends Thread {

		@Override
		public void run() {
			super.run();
			// A null array means the paths could not be read: a toast is shown and the screen
			// closes.
			SelectedFilesUtils selectedFilesUtils = new SelectedFilesUtils(DuplicateFinderResult.this, true, ToolsUtils.TOOL_DUPLICATE_FINDER_RESULT);
			String[] files = selectedFilesUtils.getSelectedFiles(fileCount);
			if (files == null) {
				runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(DuplicateFinderResult.this, "Unknown error and try again!", Toast.LENGTH_SHORT).show();
						}
					});
				finish();
				return;
			}

			for (String file : files) {
				File f = new File(file);
				// Size and date are read from disk at load time; for a missing file, java.io.File
				// returns 0 for both, and the item is then marked deleted.
				FileItem item = new FileItem(f.getName(), false, f.length(), f.lastModified(), file);
				if (!f.exists()) {
					item.setDeleted(true);
				}
				duplicateFiles.add(item);
			}

			// Stays true when every item is deleted, and also when the list is empty because the
			// loop finds nothing; in both cases the list buttons are disabled.
			boolean isAllDuplicatesDeleted = true;
			Iterator<FileItem> iterator = duplicateFiles.iterator();
			while (iterator.hasNext()) {
				FileItem item = iterator.next();
				if (!item.isDeleted()) {
					isAllDuplicatesDeleted = false;
					break;
				}
			}

			final boolean finalIsAllDuplicatesDeleted = isAllDuplicatesDeleted;
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalIsAllDuplicatesDeleted) {
							btn_list_delete.setEnabled(false);
							btn_select_all.setEnabled(false);
						}
						// The layout manager and adapter are set only after duplicateFiles is
						// complete, so the adapter never sees a partly filled list.
						RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(DuplicateFinderResult.this);
						list.setLayoutManager(layoutManager);
						customAdapter = new CustomAdapter();
						list.setAdapter(customAdapter);
					}
				});

		}
	}
	
	private class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyView> {

		@Override
		public void onBindViewHolder(MyView holder, int position) {
			final FileItem item = duplicateFiles.get(position);
			// Deleted rows get the suffix and a disabled checkbox, so they cannot be reselected
			// from the row.
			if (!item.isDeleted()) {
				holder.textView1.setText(item.getName());
				holder.checkBox.setEnabled(true);
			} else {
				holder.textView1.setText(item.getName() + " (Deleted)");
				holder.checkBox.setEnabled(false);
			}
			// The checkbox mirrors the FileItem flag, because the flag, not the view, holds the
			// selection.
			holder.checkBox.setChecked(item.isSelected());
			holder.textView2.setText(item.getPath());
			holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The position is read from the holder at click time because the holder
						// may have been rebound since; NO_POSITION means it is no longer in the adapter.
						int position = holder.getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) return;
						FileItem item = duplicateFiles.get(position);
						
						// Taps on deleted rows are ignored, since there is nothing left to open or
						// locate.
						if (item.isDeleted()) return;
						
						AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateFinderResult.this);
						final AlertDialog alertDialog = builder.create();
						alertDialog.setTitle(item.getName());
						alertDialog.setMessage("Location:\n" + item.getPath());
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Open", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									fileProcessUtils.open(item.getPath(), null);
								}
							});

						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Open Location", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									openFileLocation(item.getPath());
								}
							});
						alertDialog.show(); 
					}
				});

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int position = holder.getAdapterPosition();
						if (position == RecyclerView.NO_POSITION) return;
						FileItem item = duplicateFiles.get(position);

						if (item.isDeleted()) return;

						// Storing the choice on the FileItem keeps it when rows are recycled and
						// makes it visible to the delete and select-all buttons.
						item.setSelected(isChecked);
					}
				});
		}

		@Override
		public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyView(getLayoutInflater().inflate(R.layout.list_card_duplicate, parent, false));
		}

		@Override
		public int getItemCount() {
			return duplicateFiles.size();
		}
		
		private class MyView extends RecyclerView.ViewHolder {

			private TextView textView1;
			private TextView textView2;
			private CheckBox checkBox;

			public MyView(View view) {
				super(view);
				
				textView1 = view.findViewById(R.id.textView1);
				textView2 = view.findViewById(R.id.textView2);
				checkBox = view.findViewById(R.id.checkbox);
			}
		}
	}
	
	/**
	 * Only sets the result and does not finish. A later call replaces it with the same data, so
	 * the caller sees one RESULT_OK however many deletions happened.
	 */
	private void sendResult() {
		Intent in = new Intent();
		in.putExtra("original_position", itemPosition);
		setResult(RESULT_OK, in);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes; any result set by sendResult is what the caller receives.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else return super.onOptionsItemSelected(item); 
	}
	
}
