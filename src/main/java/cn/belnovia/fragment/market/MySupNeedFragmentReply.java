package cn.belnovia.fragment.market;

/**已留言
 *
 */
public class MySupNeedFragmentReply extends MySupNeedFragment {
}
