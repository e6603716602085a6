package com.rentalio.kitaboocloud.interfaces;

public interface IDestroyable {
	public void destroy();
}
