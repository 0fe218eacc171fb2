// Replacement for the app's own server (BZServer): the payment notice that makes a user VIP.
package bzserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import bzserver.BZServer.Action;
import bzserver.BZServer.Reply;
import bzserver.BZServer.Request;

public class Home {

	static void register() {
		// 支付宝的异步通知：out_trade_no 以用户 id 开头，付款成功的用户成为精英会员一年
		BZServer.actions.put("vipNotify", new Action() {
			@Override
			public JSONObject run(Request r) throws Exception {
				String order = r.get("out_trade_no");
				JSONObject user = BZServer.users.get(Long.parseLong(order.substring(0, order.indexOf('_'))));
				if (user == null || !"TRADE_SUCCESS".equals(r.get("trade_status"))) {
					throw new Reply(400, "订单无效");
				}
				Calendar until = Calendar.getInstance();
				until.add(Calendar.YEAR, 1);
				user.put("svip", 1).put("vipDate", new SimpleDateFormat("yyyyMMddHHmmss").format(until.getTime()));
				return BZServer.ok();
			}
		});
	}
}
