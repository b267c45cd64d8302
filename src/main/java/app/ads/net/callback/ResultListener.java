package app.ads.net.callback;

public interface ResultListener{
}
