package a3

class e_2
