package es.norverex.android.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.norverex.android.R;

public class AnimationUtilities {

	/**
	 * Mueve el seleccionador (el cajetín transparente que indica qué botón
	 * estamos pulsando) de las tabs de una lista entre Todos/Tiendas/Ofertas,
	 * desde la posición anterior hasta la nueva, con una animación de rebote.
	 * Mientras dura la animación se bloquean los botones y al finalizar se
	 * desbloquean
	 * 
	 * @param target
	 *            View que se moverá de posición
	 * @param oldPos
	 *            posición anterior
	 * @param newPos
	 *            nueva posición
	 * @param context
	 *            Contexto
	 * @param btn_first
	 *            Botón uno (Todos) para bloquearlo hasta que termine la
	 *            animación
	 * @param btn_second
	 *            Botón dos (Tiendas) para bloquearlo hasta que termine la
	 *            animación
	 * @param btn_third
	 *            Botón tres (Ofertas) para bloquearlo hasta que termine la
	 *            animación
	 */

	public static void buttonSelectorAnimation(final View target,
			int oldPos, int newPos, final Context context, final Button btn_first,
			final Button btn_second, final Button btn_third) {

		// Si la posición no cambia no se mueve nada
		if (newPos - oldPos == 0)
			return;
		// Punto en pixeles de destino y de origen
		float start = target.getMeasuredWidth() * newPos;
		// Both points are multiples of the target's measured width, so each tab slot is one target
		// width wide. Despite the names, end is the origin and start the destination (oldPos=1,
		// newPos=2, width 120 gives 120 to 240).
		float end = target.getMeasuredWidth() * oldPos;

		// Fill-after keeps the selector drawn at the destination after the animation ends; its
		// layout position itself never changes.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(400);
		set.setInterpolator(new BounceInterpolator());
		set.setFillEnabled(true);
		set.setFillAfter(true);
		// The translation always starts from the absolute old offset, not from 0, because the
		// view's layout stays at slot 0 and only the drawn image moves.
		TranslateAnimation translate = new TranslateAnimation(end, start, 0, 0);
		// The buttons stay unclickable from animation start until onAnimationEnd, so another tab
		// tap cannot start a second move mid-bounce.
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Bloquear botones
				btn_first.setClickable(false);
				btn_second.setClickable(false);
				btn_third.setClickable(false);

			}

			// Guard so the buttons are re-enabled only once even if onAnimationEnd is delivered
			// more than once.
			boolean doIt = false;

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Desbloquear botones
				if (!doIt) {
					doIt = true;
					btn_first.setClickable(true);
					btn_second.setClickable(true);
					btn_third.setClickable(true);
				}
			}
		});
		set.addAnimation(translate);
		target.startAnimation(set);

	}

	/**
	 * Desplaza todos los elementos de la caja de búsqueda para dar espacio a la
	 * palabra clave introducida por parte del usuario. La caja se mueve hacia
	 * la parte superior y la lupa se desplaza a la izquierda.
	 * 
	 * @param searchBox
	 *            Caja de búsqueda original de la interfaz
	 * @param first_filter
	 *            Primer filtro de categoría
	 * @param hintCategories
	 *            Píldoras de categoría
	 * @param search_text
	 *            Texto Lupa búsqueda predefinido
	 * @param search_icon
	 *            Icono de lupa de búsqueda
	 * @param search_query
	 *            Query introducida por el cliente
	 * @param layout
	 *            Navegación de la actividad
	 * @param context
	 *            Contexto
	 */

	public static void searchBoxAnimation(final View searchBox, final View first_filter,
			final View hintCategories, final TextView search_text,
			final ImageView search_icon, final EditText search_query,
			final RelativeLayout layout, final Context context) {
		// Convertimos los dp que se quieren mover a píxeles del dispositivo
		float px = -45;
		// -45 dp becomes device pixels; on a density of 2.0 that is -90 px, moving the box upward.
		Resources r = context.getResources();
		final float px_to_move = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				px, r.getDisplayMetrics());

		// Animación del movimiento de la caja de búsqueda
		AnimationSet set = new AnimationSet(true);
		set.setDuration(300);
		set.setInterpolator(new LinearInterpolator());
		set.setFillEnabled(true);
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			boolean doIt = false;

			@Override
			public void onAnimationStart(Animation animation) {
				searchBox.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Redimensionamos la caja de búsqueda
				if (!doIt) {
					doIt = true;

					// Once the translate ends, the offset is made permanent in the top margin and
					// the animation is cleared, so the drawn and laid-out positions match and
					// touches land on the box. The cast assumes the parent gives
					// MarginLayoutParams.
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchBox
							.getLayoutParams();
					// topMargin is an int, so the float shift is truncated toward zero when added.
					params.topMargin += px_to_move;
					params.setMargins(0, params.topMargin, 0, 0);
					searchBox.setLayoutParams(params);
					searchBox.clearAnimation();

					// Animaciones de elementos del filtro
					final float px_to_move_query = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, -20, context.getResources()
									.getDisplayMetrics());

					// Desaparición del texto Search / Buscar
					AlphaAnimation anim_text = new AlphaAnimation(1, 0);
					anim_text.setDuration(300);
					anim_text.setFillEnabled(true);
					anim_text.setFillAfter(true);

					// Movimiento de la lupa
					Animation anim_icon = new TranslateAnimation(0, px_to_move_query,
							0, 0);
					anim_icon.setDuration(300);
					anim_icon.setFillEnabled(true);
					anim_icon.setFillAfter(true);
					anim_icon.setAnimationListener(new Animation.AnimationListener() {
						boolean doIt2 = false;

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (!doIt2) {
								doIt2 = true;
								// The query field is shown and focused only after the icon has
								// moved, so the hint text and the input never overlap.
								search_text.setVisibility(View.INVISIBLE);
								search_query.setVisibility(View.VISIBLE);
								search_query.setFocusable(true);
								search_query.requestFocus();
								// The 200 ms delay gives the focus change time to apply before the
								// soft keyboard is requested.
								search_query.postDelayed(new Runnable() {
									public void run() {

										InputMethodManager imm = (InputMethodManager) context
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(search_query, 0);
									}
								}, 200);

								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) search_icon
										.getLayoutParams();
								params.leftMargin = (int) (params.leftMargin + px_to_move_query);
								params.setMargins(params.leftMargin, 0, 0, 0);
								search_icon.setLayoutParams(params);
								search_icon.clearAnimation();
								Drawable d = context.getResources().getDrawable(
										R.drawable.ic_lupa_busqueda_gris);
								search_icon.setImageDrawable(d);

							}

						}
					});

					// setAnimation only attaches the icon animation; it starts together with the
					// text fade started next.
					search_icon.setAnimation(anim_icon);
					search_text.startAnimation(anim_text);

				}

			}
		});
		// Vertical translation only, by the dp value converted above.
		set.addAnimation(new TranslateAnimation(0, 0, 0, px_to_move));
		searchBox.startAnimation(set);

		// Animación compartida, desaparecer el primer filtro y pastillas de
		// categoría
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(300);
		fadeOut.setFillEnabled(true);
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				first_filter.setVisibility(View.INVISIBLE);
				hintCategories.setVisibility(View.GONE);
			}
		});
		// The same fadeOut instance runs on both views, so its listener hides both when it ends.
		first_filter.startAnimation(fadeOut);
		hintCategories.startAnimation(fadeOut);

	}

	/**
	 * Desplaza todos los elementos de la caja de búsqueda a su lugar original
	 * tras finalizar la búsqueda dentro de la lista
	 * 
	 * @param searchBox
	 *            Caja de búsqueda original de la interfaz
	 * @param first_filter
	 *            Primer filtro de categoría
	 * @param hintCategories
	 *            Píldoras de categoría
	 * @param search_text
	 *            Texto Lupa búsqueda predefinido
	 * @param search_icon
	 *            Icono de lupa de búsqueda
	 * @param search_query
	 *            Query escrita por el cliente antes de clicar en buscar
	 * @param layout
	 *            Navegación de la actividad
	 * @param context
	 *            Contexto
	 */

	public static void inversedSearchBoxAnimation(final View searchBox,
			final View first_filter, final View hintCategories, final TextView search_text,
			final ImageView search_icon, final EditText search_query,
			final RelativeLayout layout, final Context context) {

		// Animaciones de elementos del filtro
		final float px_to_move_query = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
						.getDisplayMetrics());

		// Aparición del texto Search / Buscar
		AlphaAnimation anim_text = new AlphaAnimation(0, 1);
		// The reverse flow runs in the opposite order: first the hint text and icon go back (+20
		// dp), then the box goes down (+45 dp), then the categories fade in.
		anim_text.setDuration(300);
		anim_text.setFillEnabled(true);
		anim_text.setFillAfter(true);

		// Movimiento de la lupa
		Animation anim_icon = new TranslateAnimation(0, px_to_move_query, 0, 0);
		anim_icon.setDuration(300);
		anim_icon.setFillEnabled(true);
		anim_icon.setFillAfter(true);
		anim_icon.setAnimationListener(new Animation.AnimationListener() {
			boolean doIt = false;

			@Override
			public void onAnimationStart(Animation animation) {
				// The hint replaces the query field as soon as the icon starts moving back, not at
				// its end.
				search_text.setVisibility(View.VISIBLE);
				search_query.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (!doIt) {
					doIt = true;

					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) search_icon
							.getLayoutParams();
					// Adds +20 dp, undoing the -20 dp added in searchBoxAnimation; the truncation
					// toward zero on each side may not cancel exactly.
					params.leftMargin = (int) (params.leftMargin + px_to_move_query);
					params.setMargins(params.leftMargin, 0, 0, 0);
					search_icon.setLayoutParams(params);
					search_icon.clearAnimation();

					Drawable d = context.getResources().getDrawable(
							R.drawable.ic_lupa_busqueda_negra);
					search_icon.setImageDrawable(d);

					// Redimensionamos la caja de búsqueda

					float px = 45;
					Resources r = context.getResources();
					final float px_to_move = TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());

					// Animación del movimiento de la caja de búsqueda
					AnimationSet set = new AnimationSet(true);
					set.setDuration(300);
					set.setInterpolator(new LinearInterpolator());
					set.setFillEnabled(true);
					set.setFillAfter(true);
					set.setAnimationListener(new Animation.AnimationListener() {
						boolean doIt2 = false;

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// Redimensionamos la caja de búsqueda
							if (!doIt2) {
								doIt2 = true;

								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchBox
										.getLayoutParams();
								params.topMargin += px_to_move;
								params.setMargins(0, params.topMargin, 0, 0);
								searchBox.setLayoutParams(params);
								searchBox.clearAnimation();

								// The box is clickable again only after it has fully returned.
								searchBox.setClickable(true);

							}

						}
					});
					set.addAnimation(new TranslateAnimation(0, 0, 0, px_to_move));
					searchBox.startAnimation(set);

					AlphaAnimation anim_categories = new AlphaAnimation(0, 1);
					anim_categories.setDuration(1000);
					anim_categories.setFillEnabled(true);
					anim_categories.setFillAfter(true);
					anim_categories.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// Kept INVISIBLE during the 1 s fade so it takes space but draws only
							// the animation; both views become VISIBLE at the end.
							hintCategories.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							first_filter.setVisibility(View.VISIBLE);
							hintCategories.setVisibility(View.VISIBLE);

						}
					});
					first_filter.startAnimation(anim_categories);
					hintCategories.startAnimation(anim_categories);
				}

			}
		});
		search_icon.setAnimation(anim_icon);
		search_text.startAnimation(anim_text);

	}
}
