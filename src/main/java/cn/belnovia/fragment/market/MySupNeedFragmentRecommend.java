package cn.belnovia.fragment.market;

/**已推荐
 *
 */

public class MySupNeedFragmentRecommend extends MySupNeedFragment {
}
