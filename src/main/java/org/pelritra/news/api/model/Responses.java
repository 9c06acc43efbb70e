/*
 * Gives each API reply its own concrete class so a typed payload can be bound to it. Every
 * subclass fixes the type of Response's data, and Response adds that data to Base's status code
 * and message. Nested static classes let callers name a reply as Responses.Articles and so on.
 */
package org.pelritra.news.api.model;

import java.util.List;

public class Responses {
	public static class CheckUpdate extends Response<Version> {
	}

	/**
	 * Replies whose payload is not read take Object as the data type.
	 */
	public static class PostComment extends Response<Object> {
	}

	public static class Bury extends Response<Object> {
	}

	public static class Digg extends Response<Object> {
		
	}

	public static class Comments extends Response<List<Comment>> {
	}
	
	public static class ADInfos extends Response<List<ADInfo>>{
		
	}

	public static class Menus extends Response<List<Menu>> {
	}

	public static class Articles extends Response<List<org.pelritra.news.api.model.Article>> {
	}

	public static class Article extends Response<org.pelritra.news.api.model.Article> {
	}

	public static class Response<T> extends Base {
		private T data;

		public Response() {
		}

		public Response(int status, String message, T data) {
			super(status, message);
			this.data = data;
		}

		public T getData() {
			return data;
		}
	}

	public static class Base {
		private int    status;
		private String message;

		public Base() {
		}

		public Base(int status, String message) {
			this.status = status;
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public int getStatus() {
			return status;
		}

		@Override
		public String toString() {
			// For example, status 0 with message ok prints as "[0]: ok".
			return "[" + status + "]: " + message;
		}
	}
}
