package V

class k_2 {
    var o: e0.h_2? = null
}

class m_2 {
    var v0: e0.h_2? = null
}
