/*
 * Builds the card-exchange screen: three tappable entries (press, my QR, room) plus a discovery
 * area whose content depends on the app configuration and region. onCreateView inflates the
 * layout, wires the entries to onClick and embeds at most one child discovery fragment. A tap
 * opens a PreOperationDialogFragment that carries an ExchangeOperationCallback for the tapped id,
 * so the chosen action runs through that dialog. refreshDiscovery lets the host reload the
 * embedded DiscoveryFragment, and onRequestPermissionsResult starts QR capture once the camera
 * permission is granted.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.PermissionChecker;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.fragments.DiscoveryFragment;
import com.pelrofen.camcard.discoverymodule.fragments.SCPDiscoveryFragment;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import app.capture.CaptureLauncher;
import app.cloud.AppConfig;
import app.cloud.RegionHelper;

public class ExchangeActivityFragment extends Fragment implements android.view.View.OnClickListener {
    
    /**
     * Created only in the South Korea branch of the international layout; null otherwise.
     */
    private SCPDiscoveryFragment scpDiscoveryFragment = null;
    /**
     * Created only when the app is not the international version, which is the condition
     * refreshDiscovery checks before using it.
     */
    private DiscoveryFragment discoveryFragment = null;

    private View pressLayout = null;
    private View myQrLayout = null;
    private View roomLayout = null;

    public static ExchangeActivityFragment newInstance() {
        return new ExchangeActivityFragment();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // All three entries get this fragment as listener before any branch runs, so the room
        // entry's listener is still set even though it is hidden later for international builds.
        View view = inflater.inflate(R.layout.fragment_search_layout, container, false);
        pressLayout = view.findViewById(R.id.activity_cardexchange_presslayout);
        myQrLayout = view.findViewById(R.id.activity_cardexchange_myqrlayout);
        roomLayout = view.findViewById(R.id.activity_cardexchange_roomlayout);
        pressLayout.setOnClickListener(this);
        myQrLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        
        // International builds always hide the plain discovery frame. South Korea gets the SCP
        // discovery child and the top panel, other regions get only the top panel, and every
        // international region hides the room entry.
        if (AppConfig.getInstance().isInternationalVersion()) {
            view.findViewById(R.id.frameLayout_discovery_view).setVisibility(View.GONE);
            if (RegionHelper.isSouthKorea()) {
                scpDiscoveryFragment = new SCPDiscoveryFragment();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.scp_frameLayout_discovery_view, scpDiscoveryFragment,
                                "ExchangeActivityFragment_SCPDiscoveryFragment").commit();
                view.findViewById(R.id.top_panel).setVisibility(View.VISIBLE);
                view.findViewById(R.id.scp_frameLayout_discovery_view).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.frameLayout_discovery_view).setVisibility(View.GONE);
                view.findViewById(R.id.scp_frameLayout_discovery_view).setVisibility(View.GONE);
                view.findViewById(R.id.top_panel).setVisibility(View.VISIBLE);
            }
            roomLayout.setVisibility(View.GONE);
        } else {
            // Non-international builds embed DiscoveryFragment in the plain frame and hide the top
            // scroll view instead.
            discoveryFragment = new DiscoveryFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_discovery_view, discoveryFragment, "ExchangeActivityFragment_DiscoveryFragment")
                    .commit();
            view.findViewById(R.id.frameLayout_discovery_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fragment_search_top_scroll_view).setVisibility(View.GONE);
        }
        return view;
    }

    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The callback receives the view id, and the same id is set as the action id below.
        PreOperationDialogFragment dialogFragment = PreOperationDialogFragment.newInstance(new ExchangeOperationCallback(this, id));
        // Each entry maps to its own from-type value: my QR 5, press 0, room 6. An id matching
        // none of them skips setFromType.
        if (id == R.id.activity_cardexchange_myqrlayout) {
            dialogFragment.setFromType(5);
        } else if (id == R.id.activity_cardexchange_presslayout) {
            dialogFragment.setFromType(0);
        } else if (id == R.id.activity_cardexchange_roomlayout) {
            dialogFragment.setFromType(6);
        }
        dialogFragment.setOnlyNeedLogin(false);
        dialogFragment.setActionId(id);
        
        dialogFragment.show(getFragmentManager(), "ExchangeActivityFragment_PreOperationDialogFragment");
    }

    /**
     * Does nothing in the international version or before onCreateView has created the child, and
     * skips the reload while the child is not visible.
     */
    public final void refreshDiscovery() {
        if (!AppConfig.getInstance().isInternationalVersion() && discoveryFragment != null) {
            if (discoveryFragment.isVisible()) {
                discoveryFragment.reloadActivityIfChanged();
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only request code 123 is handled here; every other code goes to Fragment's own handling.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0) {
                    // Looks for CAMERA among the requested permissions and confirms it with
                    // PermissionChecker instead of reading grantResults. The inner break ends the
                    // loop after the first launch, so capture starts at most once.
                    for (int i = 0; i < permissions.length; i++) {
                        if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)
                                && PermissionChecker.checkSelfPermission(getActivity(), permissions[i])
                                == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent();
                            intent.putExtra("add_qr_code", true);
                            // The show-QR extra is added only for a non-anonymous user whose own
                            // card id is positive. For example, a card id of 0 opens capture with
                            // only add_qr_code set.
                            if (!Util.isAnonymousUser(getActivity())) {
                                long exchangePoint = Util.getMyCardId(getActivity());
                                if (exchangePoint > 0) {
                                    intent.putExtra("EXTRA_SHOW_QR_ACTION", true);
                                }
                            }
                            CaptureLauncher.startCapture(getActivity(), -1, intent);
                            break;
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
