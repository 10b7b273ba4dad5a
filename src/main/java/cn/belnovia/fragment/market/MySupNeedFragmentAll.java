package cn.belnovia.fragment.market;

/**全部
 *
 */
public class MySupNeedFragmentAll extends MySupNeedFragment {
}
