/*
 * Runs the panel under the chat input. It shows either an emoji picker or a grid of actions: image
 * chooser, camera and card picker. Emoji, delete keys, picked cards and picked images go out
 * through ExtraPanelListener, and picked images fall back to the host activity when no listener is
 * set. The panel height is clamped to a density-based minimum and saved in default shared
 * preferences under DEFAULT_PANEL_HEIGHT; onCreate reads it back and onActivityCreated applies it.
 * A camera capture runs through a permission request, the camera and the preview screen, and the
 * capture path is kept across instance-state saves.
 */
package com.pelrofen.camcard.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ImIntents;
import com.pelrofen.camcard.chat.data.EmojiData;
import com.pelrofen.camcard.chat.views.EmojiInputView;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.chooseimage.ImagePreviewActivity;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.vcard.Log;

import app.util2.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class ExtraPanelFragment extends Fragment
    implements EmojiInputView.EmojiInputListener, ExtraMenuBuilder.ExtraItemListener
{
    public static interface ExtraPanelListener
    {

        public abstract void onKeyCode(int keyCode);

        /**
         * This fragment calls it only with a positive cardId.
         */
        public abstract void onCardsSelected(long cardId);

        public abstract void onEmojiChosen(String emoji);

        public abstract void onImagesSelected(ArrayList<Image> images, boolean fromCamera, boolean origin);
    }


    /**
     * Set just before the camera intent starts. onActivityResult falls back to it when the camera
     * returns no data URI.
     */
    String capturePath;
    EmojiInputView emojiInput;
    GridLayout gridView;
    ExtraMenuBuilder gridAdapter;
    ExtraPanelListener listener;
    /**
     * 216 dp converted to pixels in onCreate; it is zero until then.
     */
    private int minPanelHeight;
    private int panelHeight;
    /**
     * Only 0 and 1 lead to the card picker in onGridItemClick; with any other value the card item
     * does nothing.
     */
    private int panelMode;

    public ExtraPanelFragment()
    {
        minPanelHeight = 0;
        panelMode = 0;
    }

    /**
     * Rebuilds the action grid; true leaves out id 0, the card picker, and keeps the image chooser
     * (1) and camera (2). Before onCreateView has created the builder, this returns without doing
     * anything.
     */
    public void setGridItems(boolean hideCardPicker)
    {
        if (gridAdapter == null)
        {
            return;
        }
        if (hideCardPicker)
        {
            gridAdapter.showItems(gridView, this, new int[] {
                1, 2
            });
            return;
        } else
        {
            gridAdapter.showItems(gridView, this, new int[] {
                1, 2, 0
            });
            return;
        }
    }

    /**
     * Clamps to minPanelHeight, sizes the root view, and saves the height only when it changed.
     * For example, a request of 300 with a minimum of 432 gives 432. The view must exist and its
     * layout params must be FrameLayout params, because of the cast.
     */
    public void applyPanelHeight(int requestedHeight)
    {
        int height = requestedHeight;
        if (requestedHeight < minPanelHeight)
        {
            height = minPanelHeight;
        }
        View view = getView();
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)view.getLayoutParams();
        layoutparams.height = height;
        view.setLayoutParams(layoutparams);
        if (height != panelHeight)
        {
            panelHeight = height;
            // commit writes synchronously, and the next onCreate loads this value as panelHeight.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("DEFAULT_PANEL_HEIGHT", panelHeight).commit();
        }
    }

    /**
     * Hiding the panel restores ADJUST_RESIZE, so the window is resized for the soft keyboard
     * again.
     */
    public void dismiss()
    {
        // showPanel switches the input mode to ADJUST_PAN.
        getView().setVisibility(View.GONE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setPanelMode(int mode)
    {
        panelMode = mode;
    }

    /**
     * 1 shows emoji and 2 shows the action grid. Any other value makes the panel visible without
     * changing which child shows. ADJUST_PAN stops the soft keyboard from resizing the window
     * while the panel is up.
     */
    public void showPanel(int panel)
    {
        getView().setVisibility(View.VISIBLE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (panel == 1)
        {
            emojiInput.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            return;
        }
        if (panel == 2)
        {
            emojiInput.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            return;
        } else
        {
            return;
        }
    }

    public void deleteEmoji()
    {
        // Deleting an emoji acts like a backspace key press.
        listener.onKeyCode(KeyEvent.KEYCODE_DEL);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The view exists by now, so the stored height can be applied; the panel then starts
        // hidden.
        applyPanelHeight(panelHeight);
        dismiss();
    }

    // 201: camera capture, 202: image chooser, 203: card picker, 204: image preview
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request codes: 201 camera, 202 image chooser, 203 card picker, 204 image preview.
        if (resultCode == Activity.RESULT_OK)
        {
            // The path resolved from the returned data URI wins, and capturePath covers a camera
            // that returns no data. A supported image goes to the preview as a single image;
            // otherwise a load error is shown.
            if (requestCode == 201)
            {
                String path;
                if (requestCode == 201)
                {
                    if (intent != null && intent.getData() != null)
                    {
                        path = ChatMediaUtils.getFilePathFromUri(getActivity(), intent.getData());
                    } else
                    {
                        path = null;
                    }
                    if (path == null)
                    {
                        path = capturePath;
                    }
                } else
                {
                    path = null;
                }
                if (path != null && ConnectionUtils.isSupportedImageFile(path))
                {
                    Intent previewIntent = new Intent(getActivity(), ImagePreviewActivity.class);
                    int imageSize[] = ChatMediaUtils.getImageSize(path);
                    long fileSize = (new File(path)).length();
                    // Width and height are the first two entries of getImageSize. The size is the
                    // file's byte length, which File.length gives as 0 for a missing file.
                    Image image = new Image(-1L, imageSize[0], imageSize[1], fileSize, null, path);
                    ArrayList<Image> list = new ArrayList<>();
                    list.add(image);
                    previewIntent.putExtra("intent_selected_image", list);
                    previewIntent.putExtra("intent_single", true);
                    // The preview answers under 204 with RESULT_FIRST_USER, which is handled below
                    // with fromCamera true.
                    startActivityForResult(previewIntent, 204, null);
                } else
                {
                    Toast.makeText(getActivity(), getString(R.string.c_msg_file_load_error), Toast.LENGTH_SHORT).show();
                }
            } else
            if (requestCode == 202)
            {
                handleResult(intent, false);
            } else
            if (requestCode == 203 && intent != null)
            {
                // The -1 default for a missing extra, like any id of 0 or less, is ignored.
                long cardId = intent.getLongExtra("EXTRA_ONSELECTCARD_IDS", -1L);
                if (cardId > 0L)
                {
                    if (listener != null)
                    {
                        listener.onCardsSelected(cardId);
                    }
                }
            }
        } else
        if (resultCode == Activity.RESULT_FIRST_USER && requestCode == 204)
        {
            // A 204 result with RESULT_OK matches no branch and does nothing.
            handleResult(intent, true);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // For example, density 3.0 gives 648 px.
        minPanelHeight = (int)(getResources().getDisplayMetrics().density * 216F);
        panelHeight = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("DEFAULT_PANEL_HEIGHT", -1);
        // -1 means no height has been saved yet, so the minimum is used.
        if (panelHeight == -1)
        {
            panelHeight = minPanelHeight;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.extra_inut_fragment, null);
        emojiInput = (EmojiInputView)view.findViewById(R.id.container_emoji);
        emojiInput.setEmojiInputListener(this);
        gridAdapter = new ExtraMenuBuilder(getActivity());
        gridView = (GridLayout)view.findViewById(R.id.grid_extra);
        // All three actions show at first: image chooser (1), camera (2) and card picker (0).
        // setGridItems can later drop the card picker.
        gridAdapter.showItems(gridView, this, new int[] {
            1, 2, 0
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        // Request 123 matches the one made from the camera grid item. The camera opens only when
        // CAMERA is among the answered permissions and is now granted; a denial does nothing.
        if (requestCode == 123 && grantResults.length > 0)
        {
            for (int k = 0; k < permissions.length; k++)
            {
                if (TextUtils.equals(permissions[k], Manifest.permission.CAMERA) && ActivityCompat.checkSelfPermission(getActivity(), permissions[k]) == PackageManager.PERMISSION_GRANTED)
                {
                    LogAgent2.logEvent(5837);
                    // A timestamped file in imOriginalDir, kept in capturePath so the camera
                    // result can be found afterwards.
                    capturePath = Const.imOriginalDir + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    CommonUtils.attachFileUri(getActivity(), new File(capturePath), intent);
                    startActivityForResult(intent, 201, null);
                    return;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        Log.i("==*==", "here is onSaveInstanceState");
        // Saved so a pending capture path survives the fragment being recreated while the camera
        // is open; onViewStateRestored reads it back.
        bundle.putString("captureImagePath", capturePath);
    }

    @Override
    public void onViewStateRestored(Bundle bundle)
    {
        super.onViewStateRestored(bundle);
        Log.i("==*==", "here is onViewStateRestored");
        if (bundle != null)
        {
            capturePath = bundle.getString("captureImagePath");
        }
    }

    public void onEmojiPicked(EmojiData emojidata)
    {
        // listener must already be set here.
        listener.onEmojiChosen(emojidata.getEmoji());
    }

    public void onGridItemClick(GridLayout gridlayout, View view, int position, long id)
    {
        // id chooses the action: 1 opens the image chooser, 2 asks for the camera permission, and
        // the camera opens in onRequestPermissionsResult; 0 opens the card picker.
        if (id == 1L)
        {
            LogAgent2.logEvent(5836);
            startActivityForResult(new Intent(getActivity(), ChooseImageActivity.class), 202, null);
        } else
        if (id == 2L)
        {
            PermissionRequester.requestPermission(this, Manifest.permission.CAMERA, 123, false, getString(R.string.cc659_open_camera_permission_warning));
        } else
        if (id == 0L)
        {
            LogAgent2.logEvent(5838);
            // Modes 1 and 0 differ only in the last flag passed to openSelectCard.
            if (panelMode == 1)
            {
                ImIntents.openSelectCard(this, 203, false, true);
            } else
            if (panelMode == 0)
            {
                ImIntents.openSelectCard(this, 203, false, false);
            }
        }
    }

    /**
     * fromCamera is true only for results coming back from the preview. A null intent shows a load
     * error. The listener takes precedence over the host activity, and with neither the result is
     * dropped.
     */
    private void handleResult(Intent intent, boolean fromCamera)
    {
        if (intent == null)
        {
            Toast.makeText(getActivity(), getString(R.string.c_msg_file_load_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // origin defaults to false. images is null when the extra is absent and is passed on as it
        // is.
        boolean origin = intent.getBooleanExtra("result_is_org_img", false);
        ArrayList images = (ArrayList)intent.getSerializableExtra("result_selected_image");
        if (listener != null)
        {
            listener.onImagesSelected(images, fromCamera, origin);
            return;
        }
        if (getActivity() != null && (getActivity() instanceof ChatsDetailFragment.Activity))
        {
            ((ChatsDetailFragment.Activity)getActivity()).onImagesPicked(images, fromCamera, origin);
            return;
        } else
        {
            return;
        }
    }
}
