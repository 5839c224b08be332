/*
 * Hosts the chat's extra input panel, which shows either an emoji picker or a grid of actions for
 * sending a gallery image, a camera photo or a card. The panel height comes from shared
 * preferences, is raised to a density-based minimum, and is applied once the activity exists; the
 * panel then stays hidden until showPanel is called. Grid actions start other activities under
 * request codes 201 to 204, and onActivityResult sends each result to the chat input listener,
 * passing camera captures through an image preview first. The camera output path is kept in the
 * saved instance state so it survives recreation while the camera app is in front.
 */
package com.pelrofen.camcard.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.core.content.PermissionChecker;
import androidx.gridlayout.widget.GridLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelrofen.camcard.ImIntents;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.EmojiData;
import com.pelrofen.camcard.chat.views.EmojiInputListener;
import com.pelrofen.camcard.chat.views.EmojiInputView;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.chooseimage.ImagePreviewActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.vcard.Log;

import java.io.File;
import java.util.ArrayList;

public class ExtraInputFragment extends Fragment implements ExtraInputListener, EmojiInputListener{
	
	EmojiInputView emojiView;
	GridLayout extraGrid;
	ChatInputListener inputListener;
	/**
	 * Panel height in pixels, written to the DEFAULT_PANEL_HEIGHT preference whenever
	 * setPanelHeight changes it.
	 */
	private int panelHeight;
	private int minPanelHeight = 0;
	private ExtraPanelHelper panelHelper;

	// 用于判断从哪里进入
	private int source = 0;

	// 要捕获的图片位置
	private String cameraImagePath;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.i("==*==", "here is onSaveInstanceState");
		// Saved so that, if the fragment is recreated while the camera app runs, onActivityResult
		// can still find the photo under request code 201.
		outState.putString("captureImagePath", cameraImagePath);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		Log.i("==*==", "here is onViewStateRestored");
		if (savedInstanceState != null) {
			cameraImagePath = savedInstanceState.getString("captureImagePath");
		}
	}

	/**
	 * Type 1 shows the emoji picker and type 2 the action grid; any other value only makes the
	 * panel visible and leaves which child shows unchanged. Pan mode is set while the panel is
	 * shown, and hidePanel restores resize mode.
	 */
	public final void showPanel(int type) {
		getView().setVisibility(View.VISIBLE);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if(type == 1) {
			emojiView.setVisibility(View.VISIBLE);
			extraGrid.setVisibility(View.GONE);
		} else if (type == 2){
			emojiView.setVisibility(View.GONE);
			extraGrid.setVisibility(View.VISIBLE);
		}
	}

	public final void hidePanel() {
		getView().setVisibility(View.GONE);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 216 dp converted to pixels, for example 432 px at density 2.0; stored heights below this
        // are raised to it.
        minPanelHeight = (int) (216 * getResources().getDisplayMetrics().density);
        // -1 means no height has been saved yet, so the minimum is used.
        panelHeight = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("DEFAULT_PANEL_HEIGHT", -1);
		if(panelHeight == -1) {
			panelHeight = minPanelHeight;
		}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Applied here rather than in onCreate because setPanelHeight needs getView(), which
    	// exists only after onCreateView.
    	setPanelHeight(panelHeight);
    	hidePanel();
    }
	
	/**
	 * With a camera the grid gets items 1 and 2, otherwise items 1, 2 and 0, the same set
	 * onCreateView installs; nothing happens before onCreateView has created panelHelper.
	 */
	public final void setupPanels(boolean hasCamera) {
		if(panelHelper != null) {
			if(hasCamera) {
				panelHelper.setupItems(extraGrid, this, 
						new int[]{1, 2});
			} else {
				panelHelper.setupItems(extraGrid, this, 
						new int[]{1, 2, 0});
			}
			
		}
	}
	
	public final void setPanelHeight(int height) {
		// Example: with a 432 px minimum, a request of 300 becomes 432.
		if(height < minPanelHeight) {
			height = minPanelHeight;
		}
		View vg = getView();
		// The cast requires the root view to sit in a FrameLayout parent.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)vg.getLayoutParams();
		lp.height = height;
		vg.setLayoutParams(lp);
		// Only a changed height is written back, so reapplying the stored value does no preference
		// write.
		if(height != panelHeight) {
			panelHeight = height;
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("DEFAULT_PANEL_HEIGHT", panelHeight).commit();
		}
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.extra_inut_fragment, null);
		emojiView = (EmojiInputView) root.findViewById(R.id.container_emoji);
		emojiView.setListener(this);
		
		panelHelper = new ExtraPanelHelper(getActivity());
		extraGrid = (GridLayout) root.findViewById(R.id.grid_extra);
		panelHelper.setupItems(extraGrid, this, 
				new int[]{1, 2, 0});
		
		return root;
	}

	@Override
	public final void onEmojiSelected(EmojiData emoji) {
		inputListener.inputEmoji(emoji.getEmoji());
	}
	@Override
	public final void onEmojiDelete() {
		inputListener.sendKeyEvent(KeyEvent.KEYCODE_DEL);
	}
	
	@Override
	public final void onExtraItemSelected(long id) {
		// Item 1 opens the gallery chooser under code 202, item 2 asks for the camera permission
		// under code 123, which onRequestPermissionsResult handles, and item 0 opens card
		// selection under code 203.
		if(id == 1) {
			/**
			 *  聊天图片'+'号入口
			 */
			LogAgent2.logEvent(5836);
			Intent chooseIntent = new Intent(getActivity(), ChooseImageActivity.class);
			startActivityForResult(chooseIntent, 202);

		} else if(id == 2){
			/**
			 *  聊天相机'+'号入口
			 */
			PermissionRequester.requestPermission(this, Manifest.permission.CAMERA, 123, false, getString(R.string.cc659_open_camera_permission_warning));
		} else if(id == 0) {
			/**
			 *  聊天名片'+'号入口
			 */
			LogAgent2.logEvent(5838);
			// Sources 1 and 0 differ only in the last flag passed to openSelectCard; any other
			// source value does nothing.
			if(source == 1) {
				ImIntents.openSelectCard(this, 203, false, true);
			} else if(source == 0) {
				ImIntents.openSelectCard(this, 203, false, false);
			}
		}
	}

		// 获取相机权限的返回接口
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 123:
				if (grantResults.length > 0) {
					for (int i = 0; i < permissions.length; i++) {
						// The grant is confirmed by querying the current permission state rather
						// than by reading grantResults.
						if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA) &&
								PermissionChecker.checkSelfPermission(getActivity(), permissions[i]) == PermissionChecker.PERMISSION_GRANTED) {
							LogAgent2.logEvent(5837);
							// A timestamp name gives each capture its own file under the temp
							// directory.
							cameraImagePath = Const.tmpDir + System.currentTimeMillis() + ".jpg";
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
							startActivityForResult(camera, 201);
							// Stops after the first matching camera entry so only one capture is
							// started.
							break;
						}

					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 201) {

				// Prefers a path resolved from a returned URI and falls back to the path requested
				// through EXTRA_OUTPUT when no URI is given or it resolves to null.
				String path = null;
				if (requestCode == 201) {
					if (data == null || data.getData() == null) {
						path = null;
					} else {
						Uri uri = data.getData();
						path = VCardTextUtil.getPathFromUri(getActivity(), uri);
					}
					if (path == null) {
						path = cameraImagePath;
					}
				}

				// The captured photo is sent as a single image through the preview screen, whose
				// result comes back under code 204.
				if (path != null && new File(path).exists()) {
					Intent previewIntent =  new Intent(getActivity(), ImagePreviewActivity.class);
					int[] wh = VCardTextUtil.getImageSize(path);
					long size = new File(path).length();
					Image image = new Image(-1, wh[0], wh[1], size, null, path);
					ArrayList<Image> selectedImages = new ArrayList<Image>();
					selectedImages.add(image);
					previewIntent.putExtra("intent_selected_image", selectedImages);
					previewIntent.putExtra("intent_single", true);
					startActivityForResult(previewIntent, 204);
				} else {
					Toast.makeText(getActivity(), getString(R.string.c_msg_file_load_error),Toast.LENGTH_SHORT).show();
				}
			} else if(requestCode == 202) {
				handleResult(data, false);
			} else if (requestCode == 203) {
				if(data != null) {
					// The default -1 stands for no card id, and only positive ids are sent.
					long cardId = data.getLongExtra("EXTRA_ONSELECTCARD_IDS", -1);
					if(cardId > 0 && inputListener != null) {
						// 表示选择名片id有效，并且内部事件监听者不为空
						inputListener.sendCard(cardId);
					}
				}
			}
		} else if(resultCode == Activity.RESULT_FIRST_USER){
			// Code 204 results are handled only when the preview returns RESULT_FIRST_USER; a
			// RESULT_OK from it matches no branch.
			if(requestCode == 204) {
				handleResult(data, true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads the selected images and the original-image flag from the result. It passes them to
	 * this fragment's listener or, when that is null, to the listener held by a
	 * ChatsDetailFragment.Activity host. A null intent shows a load-error toast instead.
	 */
	private void handleResult(Intent data, final boolean isFromPreview) {
		if(data != null) {
			final boolean isOrg = data.getBooleanExtra("result_is_org_img", false);
			final ArrayList<Image> list = (ArrayList<Image>) data.getSerializableExtra("result_selected_image");
			if(inputListener != null) {
				inputListener.sendImages(list, isFromPreview, isOrg);
			} else if(getActivity() != null && getActivity() instanceof ChatsDetailFragment.Activity) {
				ChatsDetailFragment.Activity activity = (ChatsDetailFragment.Activity) getActivity();
				if(activity.inputListener != null) {
					activity.inputListener.sendImages(list, isFromPreview, isOrg);
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.c_msg_file_load_error),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 标识从哪里进入
	 * @param mSource
	 */
	public final void setSource(int mSource) {
		// 0 and 1 are the only values onExtraItemSelected acts on.
		this.source = mSource;
	}
}
