/*
 * Serves as one Parcelable creator for nine saved-state types, chosen by kind. createFromParcel
 * builds the type for kind, and newArray allocates an array of it, so both must keep the same
 * kind-to-type mapping. Kinds 0 to 7 map to their own types, and every other kind maps to q0_2.
 * The one-argument createFromParcel matches the class-loader version but passes a null loader.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.A0_2;
import androidx.appcompat.widget.N0_2;
import androidx.fragment.app.w_2;
import androidx.recyclerview.widget.q0_2;

import app.list.ListSavedState;
import app.state.ViewSavedState;
import app.view.BaseViewState;

public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Fixed at construction, it selects the type in all three methods.
     */
    public final int kind;

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (kind) {
            case 0:
                return new RencodeThread(parcel, classLoader);
            case 1:
                // Once the superclass constructor has read its part, the fields are read in the
                // order they were written: selected item position, first visible position, then
                // the selected-ids parcelable.
                ListSavedState savedState = new ListSavedState(parcel, classLoader);
                savedState.selectedItemPosition = parcel.readInt();
                savedState.firstVisiblePosition = parcel.readInt();
                savedState.selectedIds = parcel.readParcelable(classLoader);
                return savedState;
            case 2:
                // Only a null super state is accepted, and it returns the shared EMPTY_STATE; a
                // non-null one throws IllegalStateException, so this kind never creates a new
                // object.
                Parcelable readParcelable = parcel.readParcelable(classLoader);
                if (readParcelable == null) {
                    return BaseViewState.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            case 3:
                return new ViewSavedState(parcel, classLoader);
            case 4:
                return new A0_2(parcel, classLoader);
            case 5:
                return new N0_2(parcel, classLoader);
            case 6:
                return new androidx.coordinatorlayout.widget.h_2(parcel, classLoader);
            case 7:
                return new w_2(parcel, classLoader);
            default:
                return new q0_2(parcel, classLoader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                // Same mapping as the class-loader version; a null loader makes readParcelable use
                // the default class loader.
                return new RencodeThread(parcel, null);
            case 1:
                ListSavedState savedState = new ListSavedState(parcel, null);
                savedState.selectedItemPosition = parcel.readInt();
                savedState.firstVisiblePosition = parcel.readInt();
                savedState.selectedIds = parcel.readParcelable(null);
                return savedState;
            case 2:
                Parcelable readParcelable = parcel.readParcelable(null);
                if (readParcelable == null) {
                    return BaseViewState.EMPTY_STATE;
                }
                throw new IllegalStateException("superState must be null");
            case 3:
                return new ViewSavedState(parcel, null);
            case 4:
                return new A0_2(parcel, null);
            case 5:
                return new N0_2(parcel, null);
            case 6:
                return new androidx.coordinatorlayout.widget.h_2(parcel, null);
            case 7:
                return new w_2(parcel, null);
            default:
                return new q0_2(parcel, null);
        }
    }

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object[] newArray(int i) {
        // Array types follow the same kinds. Kind 2 gives BaseViewState[] even though
        // createFromParcel returns the shared EMPTY_STATE.
        switch (kind) {
            case 0:
                return new RencodeThread[i];
            case 1:
                return new ListSavedState[i];
            case 2:
                return new BaseViewState[i];
            case 3:
                return new ViewSavedState[i];
            case 4:
                return new A0_2[i];
            case 5:
                return new N0_2[i];
            case 6:
                return new androidx.coordinatorlayout.widget.h_2[i];
            case 7:
                return new w_2[i];
            default:
                return new q0_2[i];
        }
    }
}
