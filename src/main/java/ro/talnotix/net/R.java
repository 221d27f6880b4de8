package ro.talnotix.net;

public final class R {
}
