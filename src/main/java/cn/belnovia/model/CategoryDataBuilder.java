/*
 * Builds the two fixed service categories shown by the app, each made of CategoryList entries that
 * pair a server id string with a label read from string resources and a drawable resource. The
 * Context is only used to look up the labels, so the labels follow the device locale. Each call
 * creates new lists and a new two-element array, so callers may change the result without touching
 * later calls. The first category holds twelve local life services and the second holds seven
 * public services plus one final entry with no id, name or drawable.
 */
package cn.belnovia.model;

import android.content.Context;

import cn.belnovia.R;
import cn.belnovia.model.service.Category;
import cn.belnovia.model.service.CategoryList;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 设置数据的 Builder
 * 
 */
public class CategoryDataBuilder {

	public static Category[] build(Context context) {
		// The lists are ArrayLists, so the order of the add calls below is the order of the
		// entries in each category.
		List<CategoryList> lifeService = new ArrayList<CategoryList>();
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0004", context.getString(R.string.scmd), R.drawable.service_scmd));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0001", context.getString(R.string.cyms), R.drawable.service_cyms));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0005", context.getString(R.string.xxyl), R.drawable.service_xxyl));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0007", context.getString(R.string.ydjs), R.drawable.service_ydjs));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0003", context.getString(R.string.jdfw), R.drawable.service_jdfw));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0002", context.getString(R.string.lrmr), R.drawable.service_lrmr));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0016", context.getString(R.string.hqly), R.drawable.service_hqly));
		lifeService.add(new CategoryList("54cae528712e67ec1411280a", context.getString(R.string.pwfw), R.drawable.service_pwfw));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0006", context.getString(R.string.jzfw), R.drawable.service_jzfw));
		lifeService.add(new CategoryList("53abcc0384ae9c89e95d0017", context.getString(R.string.pxfd), R.drawable.service_pxfd));
		lifeService.add(new CategoryList("54cae528712e67ec14112811", context.getString(R.string.zxjc), R.drawable.service_zxjc));
		lifeService.add(new CategoryList("54cae528712e67ec1411280b", context.getString(R.string.swfw), R.drawable.service_swfw));

		// This list ends with eight entries, not seven, because of the entry added after the last
		// service.
		List<CategoryList> commonService = new ArrayList<CategoryList>();
		commonService.add(new CategoryList("5370457d4ad914df86b4d3ff", context.getString(R.string.yh), R.drawable.service_bank));
		commonService.add(new CategoryList("52d9d5ab3e3096d42369065e", context.getString(R.string.yy), R.drawable.service_yy));
		commonService.add(new CategoryList("53084bd524acb739df15a025", context.getString(R.string.xx), R.drawable.service_xx));
		commonService.add(new CategoryList("54cae528712e67ec1411281e", context.getString(R.string.jyz), R.drawable.service_jyz));
		commonService.add(new CategoryList("54cae528712e67ec14112821", context.getString(R.string.gssw), R.drawable.service_gssw));
		commonService.add(new CategoryList("54cae528712e67ec14112820", context.getString(R.string.szdw), R.drawable.service_szdw));
		commonService.add(new CategoryList("5317e03424ac1b11056e3871", context.getString(R.string.yjtx), R.drawable.service_yjtx));
		
		// Built with an empty id, an empty label and -2 in place of a drawable resource id, so any
		// code that reads the drawable or id must handle this last entry.
		commonService.add(new CategoryList("", "", -2));

		// Index 0 holds the local life services and index 1 the public services.
		Category[] categorys = new Category[] {
				new Category(context.getString(R.string.bendishenghuofuwu), lifeService),
				new Category(context.getString(R.string.gonggongfuwu), commonService) };

		return categorys;
	}

}
