/*
 * Wraps an ArrayList and reports each change to observers as an UpdateDataToObserver carrying the
 * kind of change and the element involved. notifyObservers is overridden to mark the data changed
 * first, so every reporting mutation reaches observers; only add can be told to stay silent.
 * getDataList returns the live list, so changes made through it notify no one.
 */
package com.selsatec.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

/**
 * 可被观察的列表数据：每次增删改后通知所有观察者（参数为UpdateDataToObserver）。
 */
public class ArrayListObservable<T> extends Observable
{
	private final ArrayList<T> dataList = new ArrayList<T>();

	public ArrayList<T> getDataList()
	{
		return dataList;
	}

	public int size()
	{
		return dataList.size();
	}

	public T get(int index)
	{
		return dataList.get(index);
	}

	public void add(T data)
	{
		add(data, true);
	}

	/**
	 * @param notifyObservers false表示本次不通知观察者（如批量加入历史数据时）
	 */
	public void add(T data, boolean notifyObservers)
	{
		// With notifyObservers false, the element is added silently; observers see it only on the
		// next notification.
		dataList.add(data);
		if(notifyObservers)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.add, data));
	}

	public void add(int index, T data)
	{
		add(index, data, true);
	}

	public void add(int index, T data, boolean notifyObservers)
	{
		dataList.add(index, data);
		if(notifyObservers)
			notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.add, data));
	}

	public void addAll(Collection<? extends T> datas)
	{
		dataList.addAll(datas);
		// The bulk change carries no element (extraData is null), so observers must reread the
		// list.
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.addAll, null));
	}

	public void addAll(int index, Collection<? extends T> datas)
	{
		dataList.addAll(index, datas);
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.addAll, null));
	}

	public T remove(int index)
	{
		T data = dataList.remove(index);
		// An index out of range throws before any notification is sent.
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, data));
		return data;
	}

	public boolean remove(T data)
	{
		boolean ok = dataList.remove(data);
		// Observers are notified even when the element was absent and the method returns false.
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.remove, data));
		return ok;
	}

	public void clear()
	{
		dataList.clear();
		notifyObservers(new UpdateDataToObserver<T>(UpdateTypeToObserver.clear, null));
	}

	public void removeObserver(Observer o)
	{
		deleteObserver(o);
	}

	/**
	 * 通知所有观察者（无论数据是否已被标记为改变）。
	 */
	@Override
	public void notifyObservers(Object arg)
	{
		// Observable.notifyObservers does nothing unless changed is set, and it clears the flag
		// after notifying, so the flag is set on every call.
		setChanged();
		super.notifyObservers(arg);
	}

	/**
	 * 数据改变的类型。
	 */
	public enum UpdateTypeToObserver
	{
		/**
		 * The unknow value is not produced by this class.
		 */
		add, addAll, remove, clear, unknow
	}

	/**
	 * 通知给观察者的改变说明：改变类型及相关的数据。
	 */
	public static class UpdateDataToObserver<T>
	{
		private final UpdateTypeToObserver updateType;
		private final T extraData;

		public UpdateDataToObserver(UpdateTypeToObserver updateType, T extraData)
		{
			this.updateType = updateType;
			this.extraData = extraData;
		}

		public UpdateTypeToObserver getUpdateType()
		{
			return updateType;
		}

		public T getExtraData()
		{
			return extraData;
		}
	}
}
