/*
 * Holds a user account: its login token, phone number, auto-login flag and the set of book numbers
 * it owns. The book set is created lazily on first read or add, so getBookNos and addBookNo never
 * return or touch a null set, even after setBookNos(null).
 */
package com.alnonor.fox.engtt.model;

import java.util.HashSet;

import zuo.biao.library.base.BaseModel;

/**用户账号
 *
 */
public class User extends BaseModel {
	private static final long serialVersionUID = 1L;
	private String token;
	//登录信息
	private String phone;
	private boolean autoLogin;
	private HashSet<Integer> bookNos;

	public User(){
	}

	public User(long id) {
		this();
		this.id = id;
	}

	public User(long id, String phone) {
		this(id);
		this.phone = phone;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public HashSet<Integer> getBookNos() {
		if (bookNos == null){
			bookNos = new HashSet<>();
		}
		return bookNos;
	}

	public void setBookNos(HashSet<Integer> bookNos) {
		this.bookNos = bookNos;
	}

	public void addBookNo(int no){
		if (bookNos == null){
			bookNos = new HashSet<>();
		}
		bookNos.add(no);
	}

	@Override
	protected boolean isCorrect() {
		// Only a positive id passes, so a User built without an id set should not count as valid.
		return id > 0L;
	}

}
