// Stand-in for the name service while the web stand-in runs: with -Dstandin.web set, the mod's three hosts resolve to 127.0.0.1 and no other outside name resolves.
package standin.web;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.net.spi.InetAddressResolver;
import java.net.spi.InetAddressResolverProvider;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

public final class WebResolver extends InetAddressResolverProvider {
    private static final Set<String> HOSTS = Set.of("api.syrebex.net", "api.github.com", "github.com");

    @Override
    public InetAddressResolver get(Configuration configuration) {
        InetAddressResolver builtin = configuration.builtinResolver();
        if (System.getProperty("standin.web") == null) return builtin;
        String self = configuration.lookupLocalHostName().toLowerCase(Locale.ROOT);
        return new InetAddressResolver() {
            @Override
            public Stream<InetAddress> lookupByName(String host, LookupPolicy policy) throws UnknownHostException {
                String name = host.toLowerCase(Locale.ROOT);
                if (HOSTS.contains(name)) return Stream.of(InetAddress.getByAddress(host, new byte[] {127, 0, 0, 1}));
                if (name.equals("localhost") || name.equals(self)) return builtin.lookupByName(host, policy);
                throw new UnknownHostException(host + " (standin.web: only the web stand-in's hosts resolve)");
            }

            @Override
            public String lookupByAddress(byte[] address) throws UnknownHostException {
                // Reverse lookups work only for loopback addresses here; the built-in resolver
                // would look up any address.
                if (InetAddress.getByAddress(address).isLoopbackAddress()) return builtin.lookupByAddress(address);
                throw new UnknownHostException("standin.web: no reverse lookup of outside addresses");
            }
        };
    }

    @Override
    public String name() { return "standin.web"; }
}
