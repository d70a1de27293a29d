package es.norverex.android.utilities;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import es.norverex.android.R;
import es.norverex.android.ui.dialogs.DialogBuilder;
import es.norverex.android.ui.dialogs.PromotionalCodeDialog;

public class DialogUtilities {

	/**
	 * Crea y muestra el mensaje que avisa si el producto no se puede comprar/reservar
	 */
	public static void showProductCanNotBook(Context context, FragmentManager fragmentManager) {
		// The positive button has no listener, so it only closes the dialog.
		new DialogBuilder(context, fragmentManager)
				.setMessage(R.string.msg_error_can_not_book)
				.setPositiveButton(R.string.btn_continue, null)
				.show();
	}

	/**
	 * Crea y muestra el mensaje que avisa si la tienda no admite reservas de productos
	 */
	public static void showProductCanNotBookByShop(Context context, FragmentManager fragmentManager) {
		new DialogBuilder(context, fragmentManager)
				.setMessage(R.string.msg_error_shop_doesnt_admint_bookings)
				.setPositiveButton(R.string.btn_continue, null)
				.show();
	}

	/**
	 * Crea y muestra el dialog que muestra el código promocional si el producto tiene dicha información.
	 */
	public static void showPromotionalCode(FragmentManager fragmentManager, String promotionalCode, PromotionalCodeDialog.OnClickListener listener) {
		PromotionalCodeDialog dialog =
                PromotionalCodeDialog.newInstance(promotionalCode);
		dialog.setPositiveListener(listener);
		// Every call uses the same fragment tag.
		dialog.show(fragmentManager, "dialog-with-message");
	}
}
