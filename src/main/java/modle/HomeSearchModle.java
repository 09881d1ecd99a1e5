package modle;

/**
 * Gson target for the /pmc/searchData reply, which has the same shape as the suggestions reply:
 * status, newToken and result.data[] of parts.
 */
public class HomeSearchModle extends HomeSuggestsModle {
}
