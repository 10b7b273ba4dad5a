package cn.belnovia.model;

/**
 * 只带结果标志的返回结果
 * result is kept as received, e.g. "true" or "false".
 */
public class ResultInfo {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
