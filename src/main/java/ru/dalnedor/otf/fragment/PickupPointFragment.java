/*
 * Shows one pickup point in a bottom sheet and lets the user either confirm it or call its phone.
 * newInstance stores the point id in the arguments. onCreateDialog inflates the sheet, looks the
 * point up in Repository, fills and colors the views and wires the buttons. Confirming passes the
 * point to the registered PickupPointSelectionListener and then dismisses the sheet. Calling needs
 * CALL_PHONE: if it is granted, callPhone runs at once; otherwise the permission is requested, and
 * onRequestPermissionsResult either calls callPhone or shows a toast.
 */
package ru.dalnedor.otf.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.settings.ColorManager;

public class PickupPointFragment extends BottomSheetDialogFragment {

    /**
     * Receives the point the user confirmed with the next button, just before the sheet is
     * dismissed.
     */
    public interface PickupPointSelectionListener {
        void onPickupPointSelected(PointSelfDelivery pointSelfDelivery);
    }

    private TextView tvName;
    private ConstraintLayout layout;
    private FloatingActionButton btnClose;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout layoutPhone;
    private ImageView ivPhone;
    /**
     * Request code that onRequestPermissionsResult matches to pick out the call-permission result.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE_CODE = 1;
    private TextView tvPhone, tvDescription;

    /**
     * Keeps the id in the arguments Bundle so it survives fragment re-creation; onCreateDialog
     * reads it back under ARG_POINT_ID.
     */
    public static PickupPointFragment newInstance(int pointId) {

        Bundle args = new Bundle();
        args.putInt(ARG_POINT_ID, pointId);
        PickupPointFragment fragment = new PickupPointFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_POINT_ID = "pointID";

    /**
     * Set by the lookup in onCreateDialog. setData, the next button and callPhone all read it, so
     * the lookup must succeed before any of them run.
     */
    private PointSelfDelivery pointSelfDelivery;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View sheetView = View.inflate(getContext(), R.layout.fragment_pickup_point, null);
        dialog.setContentView(sheetView);

        tvName = sheetView.findViewById(R.id.tvName);
        layout = sheetView.findViewById(R.id.layout);
        btnClose = sheetView.findViewById(R.id.btnClose);
        ivPhone = sheetView.findViewById(R.id.ivPhone);
        layoutPhone = sheetView.findViewById(R.id.layoutPhone);
        tvPhone = sheetView.findViewById(R.id.tvPhone);
        tvDescription = sheetView.findViewById(R.id.tvDescription);
        ButtonOTF btnNext = sheetView.findViewById(R.id.btnNext);

        // setColors only touches the bound views, so it must come after the findViewById calls but
        // does not need the point.
        setColors();

        // The behavior belongs to the container the dialog wraps around the content, so it is
        // taken from the parent of sheetView. That parent exists only after setContentView.
        bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());

        // With no arguments there is nothing to show, so the sheet is dismissed and the dialog is
        // returned before any listener below is attached.
        if (getArguments() == null) {
            dismiss();
            return dialog;
        }

        // A missing id falls back to 0 and is looked up like any other id; a null result is
        // handled next.
        pointSelfDelivery = Repository.getPointSelfDeliveryByID(getArguments().getInt(ARG_POINT_ID, 0));

        if (pointSelfDelivery == null) {
            dismiss();
            return dialog;
        }

        setData();

        btnNext.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPickupPointSelected(pointSelfDelivery);
            }
            dismiss();
        });

        // Dragging the sheet fully down hides it but leaves the dialog open, so the hidden state
        // is turned into a dismiss.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        btnClose.setOnClickListener(v -> dismiss());

        // The permission is checked on every tap. A requested grant comes back through
        // onRequestPermissionsResult under REQUEST_PERMISSION_CALL_PHONE_CODE.
        layoutPhone.setOnClickListener(v -> {
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL_PHONE_CODE);
            }
        });

        return dialog;
    }

    private void setData() {
        tvName.setText(pointSelfDelivery.getName());
        tvPhone.setText(pointSelfDelivery.getPhone());
        String description = pointSelfDelivery.getDescription();
        // A null or empty description leaves the text the layout already holds.
        if (description != null && !description.isEmpty()) tvDescription.setText(description);
    }

    private void setColors() {
        // mutate gives this view its own copy of the drawable, so the color filter does not
        // recolor other views that share the background resource.
        layout.getBackground().mutate().setColorFilter(ColorManager.getBackgroundColor(getContext()), PorterDuff.Mode.SRC);
        ivPhone.setColorFilter(ColorManager.getAccentColor(getContext()));
        tvPhone.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
        tvDescription.setTextColor(ColorManager.getBackgroundSecondaryTextColor(getContext()));
        tvName.setTextColor(ColorManager.getBackgroundTextColor(getContext()));
    }

    /**
     * Optional; when it is null, the next button only dismisses the sheet.
     */
    private PickupPointSelectionListener listener;

    public void setPickupPointSelectionListener(PickupPointSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CALL_PHONE_CODE) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                Toast.makeText(getContext(), "У приложения отсутствует доступ к совершению звонков", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Strips dashes, spaces and parentheses before building the tel: URI, so "+7 (123) 45-67"
     * becomes "+71234567". ACTION_CALL dials directly, which is why CALL_PHONE is needed. The
     * phone string must be non-null.
     */
    private void callPhone() {
        String phone = pointSelfDelivery.getPhone();
        phone = phone.replace("-", "");
        phone = phone.replace(" ", "");
        phone = phone.replace("(", "");
        phone = phone.replace(")", "");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
