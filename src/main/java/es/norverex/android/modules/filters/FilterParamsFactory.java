/*
 * Builds the FilterParams for each search screen as static recipes. Each method constructs new
 * filter objects, sets each one's behaviour and whether its title and description are shown,
 * collects them in a list and wraps that list in a new FilterParams. The chain id and FilterGroup
 * are passed only to the brand, size, category and chains filters; the other filters take just a
 * behaviour. Only buildShopsSearchProductsShops also gives a filter an initial value and saves it
 * before returning.
 */
package es.norverex.android.modules.filters;

import es.norverex.android.constants.OnairConstants;
import es.norverex.android.domain.Chain;
import es.norverex.android.domain.Product;
import es.norverex.android.modules.filters.filters.AvailabilityFilter;
import es.norverex.android.modules.filters.filters.BrandsFilter;
import es.norverex.android.modules.filters.filters.CategoryFilter;
import es.norverex.android.modules.filters.filters.ChainsFilter;
import es.norverex.android.modules.filters.filters.Filter;
import es.norverex.android.modules.filters.filters.FilterAbs;
import es.norverex.android.modules.filters.filters.NearMeFilter;
import es.norverex.android.modules.filters.filters.OrderForProductFilter;
import es.norverex.android.modules.filters.filters.OrderForProductShopFilter;
import es.norverex.android.modules.filters.filters.OrderForShopsFilter;
import es.norverex.android.modules.filters.filters.PriceFilter;
import es.norverex.android.modules.filters.filters.ProductConditionFilter;
import es.norverex.android.modules.filters.filters.SizeFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterParamsFactory {

    /**
     * Full product search with nine filters, all created with the NOTHING behaviour.
     */
    public static FilterParams buildSearchProducts(Integer chainId, OnairConstants.FilterGroup group, Product.Sector sector) {

        List<FilterAbs> filters = new ArrayList<>();

        // Order, near me, price and product condition only hide their description; their title
        // visibility stays at whatever the filter starts with.
        FilterAbs<OrderForProductFilter> order = new OrderForProductFilter(Filter.Behaviour.NOTHING);
        order.setDescriptionVisible(false);

        FilterAbs<BrandsFilter> brand = new BrandsFilter(Filter.Behaviour.NOTHING, chainId, group);
        brand.setTitleVisible(true);
        brand.setDescriptionVisible(false);

        FilterAbs<SizeFilter> size = new SizeFilter(Filter.Behaviour.NOTHING, chainId, group);
        size.setTitleVisible(false);
        size.setDescriptionVisible(false);

        FilterAbs<CategoryFilter> category = new CategoryFilter(Filter.Behaviour.NOTHING, chainId, group);
        category.setTitleVisible(false);
        category.setDescriptionVisible(false);

        // The chains filter is the only one taking an extra flag. It is true in the product and
        // shop-list searches and false in the three shop-oriented builders.
        FilterAbs<ChainsFilter> chains = new ChainsFilter(Filter.Behaviour.NOTHING, chainId, group, true);
        chains.setTitleVisible(false);
        chains.setDescriptionVisible(false);

        FilterAbs<NearMeFilter> nearMe = new NearMeFilter(Filter.Behaviour.NOTHING);
        nearMe.setDescriptionVisible(false);

        FilterAbs<PriceFilter> price = new PriceFilter(Filter.Behaviour.NOTHING);
        price.setDescriptionVisible(false);

        FilterAbs<AvailabilityFilter> availability = new AvailabilityFilter(Filter.Behaviour.NOTHING);
        availability.setTitleVisible(true);
        availability.setDescriptionVisible(false);

        FilterAbs<ProductConditionFilter> productCondition = new ProductConditionFilter(Filter.Behaviour.NOTHING);
        productCondition.setDescriptionVisible(false);

        // The list order comes from these add calls, not from construction order. Size is built
        // before category but added after it, giving: order, brand, category, size, chains, near
        // me, price, availability, product condition.
        filters.add(order);
        filters.add(brand);
        filters.add(category);
        filters.add(size);
        filters.add(chains);
        filters.add(nearMe);
        filters.add(price);
        filters.add(availability);
        filters.add(productCondition);

        return new FilterParams(filters);
    }

    /**
     * Three-filter set: a product-shop ordering filter, near me with both title and description
     * shown, and a chains filter created with BLOCK behaviour instead of NOTHING.
     */
    public static FilterParams buildSearchProductsShops(Integer chainId, OnairConstants.FilterGroup group) {

        List<FilterAbs> filters = new ArrayList<>();

        FilterAbs<OrderForProductShopFilter> order = new OrderForProductShopFilter(Filter.Behaviour.NOTHING);
        order.setDescriptionVisible(false);

        FilterAbs<NearMeFilter> nearMe = new NearMeFilter(Filter.Behaviour.NOTHING);
        nearMe.setTitleVisible(true);
        nearMe.setDescriptionVisible(true);

        FilterAbs<ChainsFilter> chains = new ChainsFilter(Filter.Behaviour.BLOCK, chainId, group, false);
        chains.setTitleVisible(true);
        chains.setDescriptionVisible(false);


        filters.add(order);
        filters.add(nearMe);
        filters.add(chains);

        return new FilterParams(filters);
    }

    /**
     * Same shape as buildSearchProductsShops, with near me and chains configured identically, but
     * an availability filter takes first place instead of the ordering filter.
     */
    public static FilterParams buildSearchProductsShopsMap(Integer chainId, OnairConstants.FilterGroup group) {

        List<FilterAbs> filters = new ArrayList<>();

        FilterAbs<AvailabilityFilter> availability = new AvailabilityFilter(Filter.Behaviour.NOTHING);
        availability.setTitleVisible(true);
        availability.setDescriptionVisible(false);

        FilterAbs<NearMeFilter> nearMe = new NearMeFilter(Filter.Behaviour.NOTHING);
        nearMe.setTitleVisible(true);
        nearMe.setDescriptionVisible(true);

        FilterAbs<ChainsFilter> chains = new ChainsFilter(Filter.Behaviour.BLOCK, chainId, group, false);
        chains.setTitleVisible(true);
        chains.setDescriptionVisible(false);


        filters.add(availability);
        filters.add(nearMe);
        filters.add(chains);

        return new FilterParams(filters);
    }

    /**
     * The same eight filters as buildSearchProducts without the size filter, with identical
     * visibility settings and the same relative order.
     */
    public static FilterParams buildSearchShopList(Integer chainId, OnairConstants.FilterGroup group) {

        List<FilterAbs> filters = new ArrayList<>();

        FilterAbs<OrderForProductFilter> order = new OrderForProductFilter(Filter.Behaviour.NOTHING);
        order.setDescriptionVisible(false);

        FilterAbs<BrandsFilter> brand = new BrandsFilter(Filter.Behaviour.NOTHING, chainId, group);
        brand.setTitleVisible(true);
        brand.setDescriptionVisible(false);

        FilterAbs<CategoryFilter> category = new CategoryFilter(Filter.Behaviour.NOTHING, chainId, group);
        category.setTitleVisible(false);
        category.setDescriptionVisible(false);

        FilterAbs<ChainsFilter> chains = new ChainsFilter(Filter.Behaviour.NOTHING, chainId, group, true);
        chains.setTitleVisible(false);
        chains.setDescriptionVisible(false);

        FilterAbs<NearMeFilter> nearMe = new NearMeFilter(Filter.Behaviour.NOTHING);
        nearMe.setDescriptionVisible(false);

        FilterAbs<PriceFilter> price = new PriceFilter(Filter.Behaviour.NOTHING);
        price.setDescriptionVisible(false);

        FilterAbs<AvailabilityFilter> availability = new AvailabilityFilter(Filter.Behaviour.NOTHING);
        availability.setTitleVisible(true);
        availability.setDescriptionVisible(false);

        FilterAbs<ProductConditionFilter> productCondition = new ProductConditionFilter(Filter.Behaviour.NOTHING);
        productCondition.setDescriptionVisible(false);

        filters.add(order);
        filters.add(brand);
        filters.add(category);
        filters.add(chains);
        filters.add(nearMe);
        filters.add(price);
        filters.add(availability);
        filters.add(productCondition);

        return new FilterParams(filters);
    }

    /**
     * Shop search seeded with a given chain. Ordering uses OrderForShopsFilter, and the chains
     * filter keeps NOTHING behaviour rather than the BLOCK used by the other two shop builders.
     */
    public static FilterParams buildShopsSearchProductsShops(Integer chainId, Chain chain, OnairConstants.FilterGroup group) {

        List<FilterAbs> filters = new ArrayList<>();

        FilterAbs<OrderForShopsFilter> order = new OrderForShopsFilter(Filter.Behaviour.NOTHING);
        order.setDescriptionVisible(false);

        FilterAbs<NearMeFilter> nearMe = new NearMeFilter(Filter.Behaviour.NOTHING);
        nearMe.setTitleVisible(true);
        nearMe.setDescriptionVisible(true);

        ChainsFilter chains = new ChainsFilter(Filter.Behaviour.NOTHING, chainId, group, false);
        chains.setTitleVisible(true);
        chains.setDescriptionVisible(false);
        // The given chain becomes both the default value, wrapped in a ChainValue whose second
        // argument is null, and the selected value. save() runs only after both are set and before
        // the filter is added to the list.
        chains.setDefaultValue(new ChainValue(chain, null));
        chains.setSelectedChainValue(chain);
        chains.save();


        filters.add(order);
        filters.add(nearMe);
        filters.add(chains);

        return new FilterParams(filters);
    }

}
