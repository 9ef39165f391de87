/*
 * Defines a one-way Binder callback contract, with a receiving side and a sending side that agree
 * on transaction codes and parcel layout. On the sending side, Proxy writes the interface token,
 * then each argument as an int presence flag followed by the object's own fields, and fires a
 * FLAG_ONEWAY transaction with no reply. On the receiving side, Stub.onTransact picks the case by
 * transaction code, checks the token, reads the arguments back in the same order, and calls the
 * matching abstract method. asInterface chooses between the local Stub and a new Proxy. Any change
 * to argument order, flags or code numbering must be made on both sides at once.
 */
package com.bratenor.sdk.common;

// Callback interface implemented by the WeFi SDK client. The WeFi SDK uses it to update
// the client with both request status and actual data.
public interface IWeFiClientCallback extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements IWeFiClientCallback
	{
		/**
		 * Interface token: Proxy writes it at the start of every call, and each case in onTransact
		 * checks it with enforceInterface before reading. It is also the answer to
		 * INTERFACE_TRANSACTION, so peers that send a different string are rejected.
		 */
		private static final String DESCRIPTOR = "com.bratenor.sdk.common.IWeFiClientCallback";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			// Registering this object under DESCRIPTOR lets queryLocalInterface on this binder
			// return the object itself, which is how asInterface skips the Proxy for a caller in
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.bratenor.sdk.common.IWeFiClientCallback interface,
		 * generating a proxy if needed.
		 */
		public static IWeFiClientCallback asInterface(android.os.IBinder obj)
		{
			// A null binder yields a null callback, so callers must check the result before use.
			if ((obj==null)) {
				return null;
			}
			// queryLocalInterface returns a non-null object only when the binder lives in this
			// process and was attached under the same descriptor; for a binder from another
			// process it returns null.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test guards against an object attached under this descriptor that
			// does not implement the interface; such an object falls through to the Proxy path.
			if (((iin!=null)&&(iin instanceof IWeFiClientCallback))) {
				return ((IWeFiClientCallback)iin);
			}
			// A new Proxy is built on every call for a remote binder; nothing is cached, so two
			// calls on the same binder give distinct but equivalent wrappers.
			return new IWeFiClientCallback.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			// The stub is its own binder, so handing it to another process passes this object's
			// identity.
			return this;
		}
		/**
		 * Each case reads exactly what the matching Proxy method wrote, in the same order, and
		 * returns true to mark the code as handled. Because the sender uses FLAG_ONEWAY with a
		 * null reply, only the INTERFACE_TRANSACTION case writes to reply. For a remote caller
		 * this runs on a binder thread, so implementations must not assume the main thread.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// INTERFACE_TRANSACTION is the platform's descriptor query; it is answered before any
			// token check because the caller sends no token.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onRequestStatusChanged:
			{
				// enforceInterface consumes the token Proxy wrote first and throws
				// SecurityException when it differs from DESCRIPTOR, so no argument is read from a
				// foreign parcel.
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiRequests _arg0;
				// A nonzero flag means the object's fields follow; 0 means the sender passed null
				// and nothing follows. For example, onRequestStatusChanged(null, status) writes 0,
				// then 1 and the status fields, so this branch yields a null first argument and
				// the next read finds the second flag.
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiRequests.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiResults _arg1;
				if ((0!=data.readInt())) {
					// The second flag is read only after the first object has been fully consumed,
					// because Parcel reads are sequential; a mismatch in either object's
					// writeToParcel and CREATOR would shift every later read.
					_arg1 = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				// Both arguments may be null here, so implementations must handle null for each of
				// them.
				this.onRequestStatusChanged(_arg0, _arg1);
				return true;
			}
			// Single-argument case: one flag, then an optional version object.
			case TRANSACTION_onWeFiSdkServiceVersionReceived:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiSdkServiceVersion _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiSdkServiceVersion.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onWeFiSdkServiceVersionReceived(_arg0);
				return true;
			}
			// The Basic and Extended variants of a callback use distinct codes and state types, so
			// each can change its state type without affecting the other.
			case TRANSACTION_onWeFiAutoModeChangedBasic:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiBasicState _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiBasicState.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onWeFiAutoModeChangedBasic(_arg0);
				return true;
			}
			// Three optional objects follow the token, in the order identity, result, state.
			case TRANSACTION_onInitReplyBasic:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiResults _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiBasicState _arg2;
				if ((0!=data.readInt())) {
					// The third flag is read last, matching the order in which
					// Proxy.onInitReplyBasic writes currState.
					_arg2 = com.bratenor.sdk.common.WeFiBasicState.CREATOR.createFromParcel(data);
				}
				else {
					_arg2 = null;
				}
				this.onInitReplyBasic(_arg0, _arg1, _arg2);
				return true;
			}
			case TRANSACTION_onInternetSearchEndedBasic:
			{
				data.enforceInterface(DESCRIPTOR);
				// The end reason is read before the state, matching the sender's argument order.
				com.bratenor.sdk.common.WeFiSearchEndReason _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiSearchEndReason.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiBasicState _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiBasicState.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				this.onInternetSearchEndedBasic(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onWeFiBasicStateReceived:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiBasicState _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiBasicState.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onWeFiBasicStateReceived(_arg0);
				return true;
			}
			case TRANSACTION_onWiFiStateChanged:
			{
				// onWiFiStateChanged and onConnectionStateChanged have the same shape as
				// onWeFiBasicStateReceived; only the transaction code tells them apart.
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiBasicState _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiBasicState.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onWiFiStateChanged(_arg0);
				return true;
			}
			case TRANSACTION_onInitReplyExtended:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiSdkClientIdentity _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiSdkClientIdentity.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiResults _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				com.bratenor.sdk.common.WeFiExtendedState _arg2;
				if ((0!=data.readInt())) {
					// Same layout as the Basic init reply, except the third object is decoded with
					// the extended state's CREATOR.
					_arg2 = com.bratenor.sdk.common.WeFiExtendedState.CREATOR.createFromParcel(data);
				}
				else {
					_arg2 = null;
				}
				this.onInitReplyExtended(_arg0, _arg1, _arg2);
				return true;
			}
			case TRANSACTION_onWeFiAutoModeChangedExtended:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiExtendedState _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiExtendedState.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onWeFiAutoModeChangedExtended(_arg0);
				return true;
			}
			case TRANSACTION_onInternetSearchEndedExtended:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiSearchEndReason _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiSearchEndReason.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiExtendedState _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiExtendedState.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				this.onInternetSearchEndedExtended(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onConnectionStateChanged:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiBasicState _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiBasicState.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onConnectionStateChanged(_arg0);
				return true;
			}
			case TRANSACTION_onApListRefreshed:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiExtendedState _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiExtendedState.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onApListRefreshed(_arg0);
				return true;
			}
			// No payload follows the token, so nothing is read after the check.
			case TRANSACTION_onApListRefreshedNoChange:
			{
				data.enforceInterface(DESCRIPTOR);
				this.onApListRefreshedNoChange();
				return true;
			}
			case TRANSACTION_onConnectRequestEnded:
			{
				data.enforceInterface(DESCRIPTOR);
				// Reason first, then state, each behind its own presence flag.
				com.bratenor.sdk.common.WeFiConnectEndReason _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiConnectEndReason.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiExtendedState _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiExtendedState.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				this.onConnectRequestEnded(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onPasswordSet:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiAPInfo _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiAPInfo.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				// The result object is read after the access-point object, matching
				// Proxy.onPasswordSet.
				com.bratenor.sdk.common.WeFiPasswordSetResult _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiPasswordSetResult.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				this.onPasswordSet(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onFindWiFiResult:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiFindWiFiResult _arg0;
				if ((0!=data.readInt())) {
					// The result object uses the usual presence flag, but the list that follows
					// does not.
					_arg0 = com.bratenor.sdk.common.WeFiFindWiFiResult.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiAPInfo[] _arg1;
				// createTypedArray reads a length and then each element with its own presence
				// flag; a length of -1, written for a null array, gives null, so apList may be
				// null or contain null entries.
				_arg1 = data.createTypedArray(com.bratenor.sdk.common.WeFiAPInfo.CREATOR);
				this.onFindWiFiResult(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onWeFiExtendedStateReceived:
			{
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiExtendedState _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiExtendedState.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				this.onWeFiExtendedStateReceived(_arg0);
				return true;
			}
			case TRANSACTION_onRequestError:
			{
				// Same layout as onRequestStatusChanged; only the code selects the error callback.
				data.enforceInterface(DESCRIPTOR);
				com.bratenor.sdk.common.WeFiRequests _arg0;
				if ((0!=data.readInt())) {
					_arg0 = com.bratenor.sdk.common.WeFiRequests.CREATOR.createFromParcel(data);
				}
				else {
					_arg0 = null;
				}
				com.bratenor.sdk.common.WeFiResults _arg1;
				if ((0!=data.readInt())) {
					_arg1 = com.bratenor.sdk.common.WeFiResults.CREATOR.createFromParcel(data);
				}
				else {
					_arg1 = null;
				}
				this.onRequestError(_arg0, _arg1);
				return true;
			}
			}
			// Unknown codes go to Binder.onTransact, which handles the platform's standard codes
			// and returns false for anything else.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Sender-side implementation: each method packs its arguments into a pooled parcel and
		 * sends one oneway transaction to the wrapped binder.
		 */
		private static class Proxy implements IWeFiClientCallback
		{
			/**
			 * Set once in the constructor and never reassigned; every call goes to this binder.
			 */
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				// Returning the remote binder, not this wrapper, lets callers compare identities
				// or register death notifications on the real target.
				return mRemote;
			}
			/**
			 * Not part of the interface; reports the same token the calls write.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override public void onRequestStatusChanged(com.bratenor.sdk.common.WeFiRequests reqType, com.bratenor.sdk.common.WeFiResults status) throws android.os.RemoteException
			{
				// The parcel comes from the platform pool; the finally block returns it even when
				// writing or transact throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					// The token must come first because the receiving case calls enforceInterface
					// before reading anything else.
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 1 followed by the object's fields, or flag 0 alone for null; the
					// receiving case mirrors this branch exactly.
					if ((reqType!=null)) {
						_data.writeInt(1);
						reqType.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((status!=null)) {
						_data.writeInt(1);
						status.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY makes transact return without waiting for the receiver, so no
					// reply parcel is passed and exceptions thrown by the receiving implementation
					// never reach this caller. Oneway calls to one binder are delivered one at a
					// time in send order; a dead target can still surface here as RemoteException.
					mRemote.transact(Stub.TRANSACTION_onRequestStatusChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					// After recycle the parcel goes back to the pool and must not be touched
					// again.
					_data.recycle();
				}
			}
			@Override public void onWeFiSdkServiceVersionReceived(com.bratenor.sdk.common.WeFiSdkServiceVersion sdkServiceVer) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((sdkServiceVer!=null)) {
						_data.writeInt(1);
						sdkServiceVer.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Sent under code FIRST_CALL_TRANSACTION+1, which routes to the version case
					// on the receiving side.
					mRemote.transact(Stub.TRANSACTION_onWeFiSdkServiceVersionReceived, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onWeFiAutoModeChangedBasic(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Oneway like every method here; the caller learns nothing about whether the
					// callback succeeded.
					mRemote.transact(Stub.TRANSACTION_onWeFiAutoModeChangedBasic, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onInitReplyBasic(com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiResults initResult, com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((initResult!=null)) {
						_data.writeInt(1);
						initResult.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Three flagged objects were written in the same order the init-reply case
					// reads them.
					mRemote.transact(Stub.TRANSACTION_onInitReplyBasic, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onInternetSearchEndedBasic(com.bratenor.sdk.common.WeFiSearchEndReason endReason, com.bratenor.sdk.common.WeFiBasicState currentState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((endReason!=null)) {
						_data.writeInt(1);
						endReason.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((currentState!=null)) {
						_data.writeInt(1);
						currentState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Reason then state, matching onInternetSearchEndedBasic's reads.
					mRemote.transact(Stub.TRANSACTION_onInternetSearchEndedBasic, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onWeFiBasicStateReceived(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Identical payload to onWiFiStateChanged and onConnectionStateChanged; only
					// the code differs.
					mRemote.transact(Stub.TRANSACTION_onWeFiBasicStateReceived, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onWiFiStateChanged(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// The code constant decides which callback the receiver calls, so a wrong
					// constant silently routes this state to a different method.
					mRemote.transact(Stub.TRANSACTION_onWiFiStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onInitReplyExtended(com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiResults initResult, com.bratenor.sdk.common.WeFiExtendedState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((clntId!=null)) {
						_data.writeInt(1);
						clntId.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((initResult!=null)) {
						_data.writeInt(1);
						initResult.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Same three-object layout as the Basic init reply, with the extended state as
					// the third object.
					mRemote.transact(Stub.TRANSACTION_onInitReplyExtended, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onWeFiAutoModeChangedExtended(com.bratenor.sdk.common.WeFiExtendedState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Extended counterpart of onWeFiAutoModeChangedBasic, sent under its own code.
					mRemote.transact(Stub.TRANSACTION_onWeFiAutoModeChangedExtended, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onInternetSearchEndedExtended(com.bratenor.sdk.common.WeFiSearchEndReason endReason, com.bratenor.sdk.common.WeFiExtendedState currentState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((endReason!=null)) {
						_data.writeInt(1);
						endReason.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((currentState!=null)) {
						_data.writeInt(1);
						currentState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// The two optional objects were written reason first, then state.
					mRemote.transact(Stub.TRANSACTION_onInternetSearchEndedExtended, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onConnectionStateChanged(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// One optional basic state; null is sent as a lone 0 flag.
					mRemote.transact(Stub.TRANSACTION_onConnectionStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onApListRefreshed(com.bratenor.sdk.common.WeFiExtendedState fullState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((fullState!=null)) {
						_data.writeInt(1);
						fullState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// The full extended state travels with the notification; a null state is
					// allowed.
					mRemote.transact(Stub.TRANSACTION_onApListRefreshed, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onApListRefreshedNoChange() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the token is sent; the receiver reads nothing more.
					mRemote.transact(Stub.TRANSACTION_onApListRefreshedNoChange, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onConnectRequestEnded(com.bratenor.sdk.common.WeFiConnectEndReason reason, com.bratenor.sdk.common.WeFiExtendedState currentState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((reason!=null)) {
						_data.writeInt(1);
						reason.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((currentState!=null)) {
						_data.writeInt(1);
						currentState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Reason then state, matching the onConnectRequestEnded case.
					mRemote.transact(Stub.TRANSACTION_onConnectRequestEnded, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onPasswordSet(com.bratenor.sdk.common.WeFiAPInfo apInfo, com.bratenor.sdk.common.WeFiPasswordSetResult pswdErr) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((apInfo!=null)) {
						_data.writeInt(1);
						apInfo.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((pswdErr!=null)) {
						_data.writeInt(1);
						pswdErr.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Access-point info then result, each behind its own flag.
					mRemote.transact(Stub.TRANSACTION_onPasswordSet, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onFindWiFiResult(com.bratenor.sdk.common.WeFiFindWiFiResult findResult, com.bratenor.sdk.common.WeFiAPInfo[] apList) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((findResult!=null)) {
						_data.writeInt(1);
						findResult.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// writeTypedArray writes the length, or -1 for a null array, then each element
					// with its own presence flag and writeToParcel flags 0, so no separate outer
					// flag precedes the list.
					_data.writeTypedArray(apList, 0);
					mRemote.transact(Stub.TRANSACTION_onFindWiFiResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onWeFiExtendedStateReceived(com.bratenor.sdk.common.WeFiExtendedState currState) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((currState!=null)) {
						_data.writeInt(1);
						currState.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Single optional extended state, mirrored by the onWeFiExtendedStateReceived
					// case.
					mRemote.transact(Stub.TRANSACTION_onWeFiExtendedStateReceived, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void onRequestError(com.bratenor.sdk.common.WeFiRequests reqType, com.bratenor.sdk.common.WeFiResults status) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((reqType!=null)) {
						_data.writeInt(1);
						reqType.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					if ((status!=null)) {
						_data.writeInt(1);
						status.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					// Same payload shape as onRequestStatusChanged, sent under the error code
					// instead.
					mRemote.transact(Stub.TRANSACTION_onRequestError, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION (value 1), and both Proxy and onTransact
		 * use these constants. Inserting or reordering an entry renumbers every later code and
		 * breaks peers built with the old numbering.
		 */
		static final int TRANSACTION_onRequestStatusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION+0);
		static final int TRANSACTION_onWeFiSdkServiceVersionReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION+1);
		static final int TRANSACTION_onWeFiAutoModeChangedBasic = (android.os.IBinder.FIRST_CALL_TRANSACTION+2);
		static final int TRANSACTION_onInitReplyBasic = (android.os.IBinder.FIRST_CALL_TRANSACTION+3);
		static final int TRANSACTION_onInternetSearchEndedBasic = (android.os.IBinder.FIRST_CALL_TRANSACTION+4);
		static final int TRANSACTION_onWeFiBasicStateReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION+5);
		static final int TRANSACTION_onWiFiStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION+6);
		static final int TRANSACTION_onInitReplyExtended = (android.os.IBinder.FIRST_CALL_TRANSACTION+7);
		static final int TRANSACTION_onWeFiAutoModeChangedExtended = (android.os.IBinder.FIRST_CALL_TRANSACTION+8);
		static final int TRANSACTION_onInternetSearchEndedExtended = (android.os.IBinder.FIRST_CALL_TRANSACTION+9);
		static final int TRANSACTION_onConnectionStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION+10);
		static final int TRANSACTION_onApListRefreshed = (android.os.IBinder.FIRST_CALL_TRANSACTION+11);
		static final int TRANSACTION_onApListRefreshedNoChange = (android.os.IBinder.FIRST_CALL_TRANSACTION+12);
		static final int TRANSACTION_onConnectRequestEnded = (android.os.IBinder.FIRST_CALL_TRANSACTION+13);
		static final int TRANSACTION_onPasswordSet = (android.os.IBinder.FIRST_CALL_TRANSACTION+14);
		static final int TRANSACTION_onFindWiFiResult = (android.os.IBinder.FIRST_CALL_TRANSACTION+15);
		static final int TRANSACTION_onWeFiExtendedStateReceived = (android.os.IBinder.FIRST_CALL_TRANSACTION+16);
		/**
		 * Highest code in use: FIRST_CALL_TRANSACTION+17, which is 18.
		 */
		static final int TRANSACTION_onRequestError = (android.os.IBinder.FIRST_CALL_TRANSACTION+17);
	}
	
	/**
	 * Carries a request value and its result; either may arrive as null because a 0 flag decodes
	 * to null.
	 */
	public void onRequestStatusChanged(com.bratenor.sdk.common.WeFiRequests reqType, com.bratenor.sdk.common.WeFiResults status) throws android.os.RemoteException;
	
	// Notifies the version of the WeFi SDK service.
	public void onWeFiSdkServiceVersionReceived(com.bratenor.sdk.common.WeFiSdkServiceVersion sdkServiceVer) throws android.os.RemoteException;
	
	// Notifies an auto mode change together with the basic state.
	public void onWeFiAutoModeChangedBasic(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException;
	
	/**
	 * Reply to initialization with the client identity, the result and a basic state; each of the
	 * three may be null.
	 */
	public void onInitReplyBasic(com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiResults initResult, com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException;
	
	/**
	 * Carries why a search ended together with the basic state at that point; both may be null.
	 */
	public void onInternetSearchEndedBasic(com.bratenor.sdk.common.WeFiSearchEndReason endReason, com.bratenor.sdk.common.WeFiBasicState currentState) throws android.os.RemoteException;
	
	// Delivers the current basic state.
	public void onWeFiBasicStateReceived(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException;
	
	/**
	 * Carries only a basic state; shares its payload shape with onConnectionStateChanged.
	 */
	public void onWiFiStateChanged(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException;
	
	/**
	 * Extended-state form of the init reply; same argument order as onInitReplyBasic.
	 */
	public void onInitReplyExtended(com.bratenor.sdk.common.WeFiSdkClientIdentity clntId, com.bratenor.sdk.common.WeFiResults initResult, com.bratenor.sdk.common.WeFiExtendedState currState) throws android.os.RemoteException;
	
	// Notifies an auto mode change together with the extended state.
	public void onWeFiAutoModeChangedExtended(com.bratenor.sdk.common.WeFiExtendedState currState) throws android.os.RemoteException;
	
	/**
	 * Extended-state form of onInternetSearchEndedBasic, with reason first and state second.
	 */
	public void onInternetSearchEndedExtended(com.bratenor.sdk.common.WeFiSearchEndReason endReason, com.bratenor.sdk.common.WeFiExtendedState currentState) throws android.os.RemoteException;
	
	/**
	 * Carries only a basic state, under its own transaction code.
	 */
	public void onConnectionStateChanged(com.bratenor.sdk.common.WeFiBasicState currState) throws android.os.RemoteException;
	
	/**
	 * Carries an extended state that may be null; contrast with onApListRefreshedNoChange, which
	 * carries nothing.
	 */
	public void onApListRefreshed(com.bratenor.sdk.common.WeFiExtendedState fullState) throws android.os.RemoteException;
	
	// Notifies that the AP list was refreshed with no changes.
	public void onApListRefreshedNoChange() throws android.os.RemoteException;
	
	/**
	 * Carries a connect end reason and an extended state; either may be null.
	 */
	public void onConnectRequestEnded(com.bratenor.sdk.common.WeFiConnectEndReason reason, com.bratenor.sdk.common.WeFiExtendedState currentState) throws android.os.RemoteException;
	
	/**
	 * Carries access-point info and a password-set result object; either may be null.
	 */
	public void onPasswordSet(com.bratenor.sdk.common.WeFiAPInfo apInfo, com.bratenor.sdk.common.WeFiPasswordSetResult pswdErr) throws android.os.RemoteException;
	
	/**
	 * Carries a result object plus an array of access points; the array, and any entry in it, may
	 * be null.
	 */
	public void onFindWiFiResult(com.bratenor.sdk.common.WeFiFindWiFiResult findResult, com.bratenor.sdk.common.WeFiAPInfo[] apList) throws android.os.RemoteException;
	
	/**
	 * Carries only an extended state; the extended counterpart of onWeFiBasicStateReceived.
	 */
	public void onWeFiExtendedStateReceived(com.bratenor.sdk.common.WeFiExtendedState currState) throws android.os.RemoteException;
	
	/**
	 * Same argument types and order as onRequestStatusChanged, delivered under a separate
	 * transaction code.
	 */
	public void onRequestError(com.bratenor.sdk.common.WeFiRequests reqType, com.bratenor.sdk.common.WeFiResults status) throws android.os.RemoteException;
}
