/*
 * Supplies the pages of a lazily loading view pager, one page per MoreItem in the list. The base
 * class asks createItem for a position, which hands off to createPage; that matches the entry's id
 * string, builds the matching page class with the stored Context, and applies the current skin
 * before returning it. getPageCount ties the number of pages to the list size, and getView reads a
 * view back from cachedViews, which is inherited from the base class.
 */
package com.wellebex.quote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.common.model.MoreItem;
import com.wellebex.quote.page.LiuLanPage;
import com.wellebex.quote.page.MyStockPage;
import com.wellebex.quote.page.Native53MarktetPage;
import com.wellebex.quote.page.OptionMarketPage;
import com.wellebex.widget.ViewPager.LazyViewPagerAdapter;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.List;

/**
 * 主页的adapter
 */
public class MainMarketAdapter extends LazyViewPagerAdapter {

	/**
	 * Entries in pager order: the index of each entry is its page position, and its id picks the
	 * page class.
	 */
	private final List<MoreItem> items;
	/**
	 * Context that every page is built with; createPage uses this field and not its own parameter.
	 */
	private final Context context;

	/**
	 * Both values are stored as given, so the list is not copied and later changes to it change
	 * getPageCount.
	 */
	public MainMarketAdapter(List<MoreItem> items, Context context) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Called by the lazy pager base class for each position; it returns whatever createPage
	 * builds, including null for an id with no matching case.
	 */
	@Override
    protected Object createItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    /**
     * 创建一个page
     */
    protected View createPage(ViewGroup context, int pos) {
        // Set by exactly one case of the switch below; the default case returns before it is read.
        View page;
        // pos must be below items.size(), or items.get throws. The page count below
        // enforces this.
        MoreItem item = items.get(pos);
        // The parameter named context is the ViewGroup container, which is why each case builds
        // with this.context. A string switch throws NullPointerException if getId returns null.
        switch (item.getId()) {
            // 自选股
            case "2-4-1":
                // Unlike the other pages, this one is built from the Context alone and is not
                // given the item.
                page = new MyStockPage(this.context);
                break;
            // Every id from here down to 1-13-1-10 builds Native53MarktetPage, except the cases
            // that build OptionMarketPage.
            case "2-4-2-1":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-2-2":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-2-3":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-2-4":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-3-1":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-2":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-3":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-4":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-5":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-6":
                // Ids 2-4-6, 2-4-7, 2-4-9, 2-4-10, 2-4-11 and 2-4-13 build OptionMarketPage. For
                // example, an entry with id 2-4-9 lands here and gets an option page for that
                // item.
                page = new OptionMarketPage(this.context, item);
                break;
            case "2-4-7":
                page = new OptionMarketPage(this.context, item);
                break;
            case "2-4-8":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-9":
                page = new OptionMarketPage(this.context, item);
                break;
            case "2-4-10":
                page = new OptionMarketPage(this.context, item);
                break;
            case "2-4-11":
                page = new OptionMarketPage(this.context, item);
                break;
            case "2-4-12":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "2-4-13":
                page = new OptionMarketPage(this.context, item);
                break;
            // These ids follow a separate 1-4-1 numbering but build the same page class with the
            // item.
            case "1-4-1-1":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-2":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-3":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-4":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-5":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-6":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-7":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-8":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-9":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-10":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-4-1-11":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-1":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-2":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-3":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-4":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-5":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-6":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-7":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-8":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-9":
                page = new Native53MarktetPage(this.context, item);
                break;
            case "1-13-1-10":
                page = new Native53MarktetPage(this.context, item);
                break;

            // The only id that builds LiuLanPage.
            case "1-12":
                page = new LiuLanPage(this.context, item);
                break;

            // For an id with no case, no page is built and no skin is applied, and createItem
            // passes null back to the pager.
            default:
                return null;
        }
        // Runs once for each page built, so the current skin is applied before the page reaches
        // the pager.
        SkinManager.getInstance().applySkin(page);

        return page;
    }

    /**
     * 缓存的view
     */
    public View getView(int pos) {
        // cachedViews is declared in the base class, so what this returns for a position depends
        // on that class.
        return cachedViews.get(pos);
    }

	/**
	 * Changes to the list given to the constructor show up here on the next call.
	 */
	@Override
	public int getPageCount() {
		// The count is items.size(), so any position that reaches createPage is a valid index
		// into items.
		return items.size();
	}
}
