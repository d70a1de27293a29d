/*
 * Holds a chain and shop pair chosen in a filter; FilterParams sends the chain id as chain_id and
 * the shop's getShopId as shop_id, with null for unset parts.
 */
package es.norverex.android.modules.filters;

import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Shop;

public class ChainValue {

	//################### Campos ###################
	private Chain _chain;
	private Shop _shop;

	//################### Métodos ###################
	public ChainValue(Chain chain, Shop shop) {
		_chain = chain;
		_shop = shop;
	}

	public ChainValue(ChainValue obj) {
		this(obj.getChain(), obj.getShop());
	}

	public ChainValue() {
	    this(null,null);
	}

	/**
	 * True only when neither chain nor shop is set.
	 */
	public boolean isAllNull() {
		return (_chain == null && _shop == null);
	}

	//################### Gets y Sets ###################
	public Chain getChain() {
		return _chain;
	}

	public void setChain(Chain chain) {
		_chain = chain;
	}

	public Shop getShop() {
		return _shop;
	}

	public void setShop(Shop shop) {
		_shop = shop;
	}

}
