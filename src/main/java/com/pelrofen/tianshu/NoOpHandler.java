package com.pelrofen.tianshu;

final class NoOpHandler extends TianShuAPI.ResponseHandler {
    NoOpHandler() {
        super(null);
    }

    @Override
    void onResponse(HttpConnection httpURLConnection, int returnCode) {
    }
}
