/*
 * Holds the help centre text as two lists that match by index: the answer at index i in answerlist
 * replies to the question at index i in asklist, eleven of each. Both lists are filled once, in
 * the constructor, and getHelpword hands out one shared instance.
 */
package com.zalrino.lisspeaking.util;

import java.util.ArrayList;
import java.util.List;

public class HelpWord {
	/**
	 * Public and static, so it can also be read or replaced directly without going through
	 * getHelpword.
	 */
	public static HelpWord hw;
	public List<String> asklist = new ArrayList<>();
	public List<String> answerlist = new ArrayList<>();
	/**
	 * The two fill methods touch separate lists, so their order does not matter.
	 */
	public HelpWord(){
		addadk();
		addanswer();
	}

	/**
	 * The first call builds and caches the instance; later calls return that same object, so the
	 * lists are not filled again.
	 */
	public static HelpWord getHelpword() {
		if (hw == null) {
			hw = new HelpWord();
			return hw;
		} else {
			return hw;
		}
	}

	/**
	 * Each question keeps its number as part of the text; adding one here needs an answer appended
	 * at the same index in addanswer.
	 */
	private void addadk() {
		asklist.add("1.忘记密码怎么办？");
		asklist.add("2.手机APP已是最新版本，显示数据下载不全怎么办？");
		asklist.add("3.录音题完成了作业却还是0分？");
		asklist.add("4.跟读课文单句有得分，报告却是0分？");
		asklist.add("5.怎么不能提交作业？");
		asklist.add("6.没有完成的作业可以继续做吗？");
		asklist.add("7.我为什么没有作业？");
		asklist.add("8.没有作业时我可以做什么？");
		asklist.add("9.手机下载80%就无法继续下载？");
		asklist.add("10.手机扫描二维码无法下载？");
		asklist.add("11.录不上音怎么办？");
	}

	/**
	 * Entries are in the same order as asklist; the single-part answers start with four spaces as
	 * indentation instead of a number.
	 */
	private void addanswer() {
		answerlist.add("1、已经绑定了手机或邮箱，可以点击登陆页的“找回密码”，根据网页提示找回密码。\n" +
				"2、未绑定邮箱，请咨询您绑定的老师找到您的密码或者直接拨打客服电话 400-000-0000重置登录密码。");
		answerlist
				.add("第一步、进入“我”界面，选择“系统设置.\n"
						+ "第二步、选择“清除数据”并“确定”，清除数据退出后重新登录。");
		answerlist
				.add("1、没有完成老师布置的“规定次数”最终成绩是没有得分的。注意做题：一定要完成规定次数。完成后界面：麦克风旁边显示√。\n"
						+ "2、录音声音太小、发音不准、距离麦克风太远，都是没有分的。还有疑问请接拨打客服电话400-000-0000或在线联系。");
		answerlist.add("    未按老师要求完成跟读次数，跟读课文也要完成老师规定次数才有最终得分哦。");
		answerlist.add("    只有做到最后一道题才出现“提交作业”按钮，作业未完成点击“提交作业”弹出“作业未完成”提示框，可以提交作业，也可继续做题。");
		answerlist.add("    没有完成的作业，如果还未提交，也没有到老师规定的提交时间是可以继续补做的。");
		answerlist.add("    如果老师布置了作业，手机登录之后就会显示。若绑定老师的时间或登录时间不在老师布置的作业周期内则收不到老师布置的作业。");
		answerlist.add("    没有作业的时候，可以打开“练习”界面，选择单元模块下载下来进行自主练习。");
		answerlist.add("    手机内存不足，请删除卸载手机部分应用软件或清除数据缓存。");
		answerlist.add("    优作业（听说宝）分为安卓和ios版本，安卓扫描安卓二维码下载，苹果扫描ios二维码下载。");
		answerlist.add("    如果遇到提示“没有录音权限”，您可以尝试以下方式重新获取权限：\n"
				+"1、1.iPhone通用设置：在手机的“设置→隐私→麦克风“中，允许听说宝访问。\n"
				+"2、安卓通用设置：依次进入手机的”设置→应用管理→听说宝→权限管理”，选择允许录音权限。\n"
				+"3、OPPO：依次进入手机的”设置→安全服务→个人信息安全→按程序管理→听说宝→录音“，选择允许录音权限。\n"
				+"4、华为：依次进入手机的”设置→应用管理→应用→听说宝→录音”，选择允许录音权限。\n"
				+"5、VIVO：依次进入手机的“i管家→软件管理→软件权限管理→录音→听说宝”，选择允许录音权限。\n"
				+"6、如上述方法仍无法解决问题，可尝试安装以下安全管理软件：\n"
				+"360卫士：在“360卫士”→软件管理→权限管理“中，允许听说宝获取录音权限。腾讯手机管家：在“腾讯手机管家→软件管理→软件权限管理“中，允许听说宝获取录音权限。");
	}
}
