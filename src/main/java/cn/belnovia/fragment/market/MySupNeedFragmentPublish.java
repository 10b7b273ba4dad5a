package cn.belnovia.fragment.market;

//已发布
public class MySupNeedFragmentPublish extends MySupNeedFragment {
}
