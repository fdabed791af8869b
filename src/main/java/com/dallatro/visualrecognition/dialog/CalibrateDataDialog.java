/*
 * Shows a full-screen list of CalibrateData records and passes the adapter's row callbacks on to
 * listeners the caller supplies. The binding exists from the constructor, but the RecyclerView's
 * layout manager and adapter are only created when onCreate calls setupList. setItems therefore
 * wraps the list update in a pending Runnable. That Runnable is posted at once, and setupList
 * posts it again if it is still pending; it skips the update while the adapter is null and clears
 * itself once it runs. setItems also shows the dialog when it is hidden, and that first showing is
 * what triggers onCreate.
 */
package com.dallatro.visualrecognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallatro.visualrecognition.R;
import com.dallatro.visualrecognition.adapter.CalibrateDataAdapter;
import com.dallatro.visualrecognition.databinding.DialogSelectCalibrateDataBinding;
import com.dallatro.visualrecognition.vr.room.CalibrateData;

import java.util.List;

public class CalibrateDataDialog extends Dialog {

    private DialogSelectCalibrateDataBinding binding;
    private SelectListener selectListener;
    private EditListener editListener;
    private DeleteListener deleteListener;
    private CalibrateDataAdapter adapter;
    /**
     * Latest list update waiting to be applied; null after it has run.
     */
    private Runnable pendingRunnable = null;

    public CalibrateDataDialog(@NonNull Context context) {
        super(context);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_select_calibrate_data, null, false);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new CalibrateDataAdapter();
        adapter.setItemClickListener(new CalibrateDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CalibrateData item) {
                // Selecting a row closes the dialog before the listener is told which position and
                // item were chosen.
                dismiss();
                if (selectListener != null) {
                    selectListener.onItemClick(position, item);
                }
            }
        });
        adapter.setDeleteListener(new CalibrateDataAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int position, CalibrateData calibrateData) {
                if (editListener != null) {
                    editListener.onItemClick(position, calibrateData);
                }
            }
        });

        adapter.setImportListener(new CalibrateDataAdapter.OnImportListener() {
            @Override
            public void onImportClick(int position, CalibrateData item) {
                if (deleteListener != null) {
                    deleteListener.onItemClick(position, item);
                }
            }
        });


        binding.recyclerView.setAdapter(adapter);
        // items set before the list was ready are applied now
        if (this.pendingRunnable != null){
            this.binding.getRoot().post(pendingRunnable);
        }
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setItems(List<CalibrateData> calibrateDataList) {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Guards against a run that happens before setupList has created the adapter.
                if (adapter != null) {
                    adapter.setItems(calibrateDataList);
                }
                pendingRunnable = null;
            }
        };
        if (binding != null){
            this.binding.getRoot().post(pendingRunnable);
        }
        // On first use, showing runs onCreate, which builds the list and re-posts any update still
        // pending.
        if (!isShowing()){
            this.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because window features cannot
        // be requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(binding.getRoot());
        setupList();
    }

    public interface SelectListener {
        void onItemClick(int position, CalibrateData item);
    }

    public interface EditListener {
        void onItemClick(int position, CalibrateData item);
    }

    public interface DeleteListener {
        void onItemClick(int position, CalibrateData item);
    }

}
